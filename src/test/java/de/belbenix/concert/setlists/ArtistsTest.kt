/*
 * Checks the artist features end to end under Robolectric. It covers searching artists in
 * FavoritesActivity, favoriting one and opening its setlists from MainActivity,
 * SetlistsViewModel's loading flag, and paging plus the favorite toggle in SetlistsActivity. The
 * expected names, ids, counts and request paths are those the server behind server.requests
 * answers with. Loading and saving finish asynchronously, as the isLoading test shows, so checks
 * wait through idleUntil with a condition and read the database through background { } instead of
 * asserting right after an action.
 */
package de.belbenix.concert.setlists

import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import de.belbenix.concert.setlists.database.FavoriteDatabase
import de.belbenix.concert.setlists.model.Artist
import de.belbenix.concert.setlists.model.Setlist
import de.belbenix.concert.setlists.ui.favorites.FavoritesActivity
import de.belbenix.concert.setlists.ui.setlists.SetlistsActivity
import de.belbenix.concert.setlists.ui.setlists.SetlistsViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ArtistsTest : AppTest() {
    /**
     * Serves as the search result to favorite, as the DAO key and as the /artist/{mbid}/setlists
     * path, so every check in this class refers to one artist.
     */
    private val lanterns = Artist("5f1c7a2e-0001-4a7e-9d3b-1a2b3c4d5e01", "The Paper Lanterns")
    /**
     * A getter, so each use asks FavoriteDatabase.getInstance for the DAO again.
     */
    private val favorites get() = FavoriteDatabase.getInstance(app).favoriteDAO

    /**
     * Taps the positive button of the most recent AlertDialog. Favoriting and unfavoriting each
     * ask for confirmation, so every toggle below is followed by confirm().
     */
    private fun confirm() = (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

    @Test
    fun searchListsArtistsWithImagesAndAnEmptyOrFailedSearchClearsTheList() {
        val activity = Robolectric.buildActivity(FavoritesActivity::class.java).setup().get()
        val search = activity.findViewById<EditText>(R.id.favoritesSearch)
        val list = activity.findViewById<RecyclerView>(R.id.search_list)
        // Submits the text as the keyboard's Done action, then waits until both the adapter's item
        // count and the laid-out child count equal count. Waiting for the children too is what
        // makes the getChildAt calls afterwards work.
        fun find(text: String, count: Int) {
            search.setText(text)
            search.onEditorAction(EditorInfo.IME_ACTION_DONE)
            idleUntil { list.adapter!!.itemCount == count && list.childCount == count }
        }
        find("paper", 1)
        assertEquals("The Paper Lanterns", list.getChildAt(0).shownText())
        // the artist's image from Spotify's search, loaded by Picasso (the stand-in's is 64 px wide)
        val image = list.getChildAt(0).findViewById<ImageView>(R.id.fav_art_img)
        // as? yields null while the drawable is not yet a BitmapDrawable, so the wait keeps
        // polling instead of throwing a cast exception.
        idleUntil { (image.drawable as? BitmapDrawable)?.bitmap?.width == 64 }

        // Each search replaces the previous rows: zero for an unknown name, one again for harbour,
        // and zero for an empty query.
        find("no such band", 0)
        find("harbour", 1)
        find("", 0)
    }

    @Test
    fun heartInTheSearchListAddsTheArtistToTheArtistsTab() {
        val activity = Robolectric.buildActivity(FavoritesActivity::class.java).setup().get()
        val search = activity.findViewById<EditText>(R.id.favoritesSearch)
        val list = activity.findViewById<RecyclerView>(R.id.search_list)
        search.setText("lanterns")
        search.onEditorAction(EditorInfo.IME_ACTION_DONE)
        idleUntil { list.childCount == 1 }
        // fav_icon is the heart, and its drawable's resource id is what the wait below checks.
        val heart = list.getChildAt(0).findViewById<ImageView>(R.id.fav_icon)
        heart.performClick()
        confirm()
        // Waits for the filled-heart icon, then checks that the stored row equals the search
        // result in both mbid and name through data-class equality.
        idleUntil { shadowOf(heart.drawable).createdFromResId == R.drawable.ic_favorite_24dp }
        assertEquals(lanterns, background { favorites.get(lanterns.mbid) })

        // A fresh MainActivity reads the same database, so the favorite stored above appears in
        // its artists list.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val artists = main.findViewById<RecyclerView>(R.id.favorite_artists)
        idleUntil { artists.childCount == 1 }
        artists.getChildAt(0).findViewById<View>(R.id.fav_art_name).performClick()
        // Robolectric records started activities instead of launching them; nextStartedActivity
        // returns the intent the tap produced.
        val started = shadowOf(main).nextStartedActivity
        assertEquals(SetlistsActivity::class.java.name, started.component!!.className)
        // The artist travels as a Parcelable under key_artist. Equality after unparcelling
        // confirms that Artist reads its fields back in the order it wrote them.
        assertEquals(lanterns, started.getParcelableExtra<Artist>(app.getString(R.string.key_artist)))
    }

    @Test
    fun setlistsStayLoadingUntilTheirPageArrives() {
        val model = SetlistsViewModel()
        // After one idle the page has not arrived yet, so isLoading must still be true. It becomes
        // false only once the first page's 2 setlists are in the response.
        model.updateModel(lanterns.mbid)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(model.isLoading)
        idleUntil { model.response.value?.size == 2 }
        assertFalse(model.isLoading)
    }

    @Test
    fun setlistsArePagedUpToTheTotalAndTheFavoriteActionTogglesTheArtist() {
        // Requests recorded before this point are dropped below, so only this activity's page
        // requests are counted.
        val before = server.requests.size
        val activity = Robolectric.buildActivity(SetlistsActivity::class.java,
            Intent(app, SetlistsActivity::class.java).putExtra(app.getString(R.string.key_artist), lanterns)).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.concerts)
        // two pages fill the screen; scrolling to the end asks for the next, until all 5 are there
        idleUntil { list.adapter!!.itemCount == 4 }
        assertEquals("Harbour Hall Hamburg, Germany Mar 14, 2019", list.getChildAt(0).shownText())
        // A tap starts an activity with the tapped setlist as a Parcelable extra, and its id shows
        // the first row was the one sent.
        list.getChildAt(0).performClick()
        assertEquals("1a2b3c01", shadowOf(activity).nextStartedActivity.getParcelableExtra<Setlist>(app.getString(R.string.key_setlist))!!.id)
        // Scrolling to the last of the 4 loaded items makes the list ask for page 3, which brings
        // the count to the total of 5.
        list.scrollToPosition(3)
        idleUntil { list.adapter!!.itemCount == 5 }
        // Now all 5 items are loaded, so reaching the end must not ask for a page 4. The sleeps
        // and idles give any such request time to show up before the log is checked.
        list.scrollToPosition(4)
        repeat(5) { Thread.sleep(100); idleUntil { true } }
        val pages = server.requests.drop(before).filter { "/artist/${lanterns.mbid}/setlists" in it }
        // Pages 1 to 3 must each be asked for exactly once: a repeated page or a fourth request
        // would fail this assertion.
        assertEquals(listOf("p=1", "p=2", "p=3"), pages.map { it.substringAfter('?') })

        // The same menu action adds the artist when it is not a favorite and removes it when it
        // is, each time after confirm(). The second toggle must leave no row behind.
        shadowOf(activity).clickMenuItem(R.id.action_favorite)
        confirm()
        idleUntil { background { favorites.get(lanterns.mbid) } != null }
        shadowOf(activity).clickMenuItem(R.id.action_favorite)
        confirm()
        idleUntil { background { favorites.get(lanterns.mbid) } == null }
        assertNull(background { favorites.get(lanterns.mbid) })
    }
}
