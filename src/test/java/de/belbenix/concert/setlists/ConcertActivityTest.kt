/*
 * Robolectric tests of the concert screen, each opened on a setlist fetched from the shared local
 * web server. They check the song list's rows and holder reuse, and saving and unsaving through
 * the favourite menu and the main screen's Saved tab. They also check playlist creation after a
 * Spotify or Deezer sign-in, and the playlist tasks run on their own. Waiting goes through
 * idleUntil and database reads through background, and request and playlist checks read what the
 * server recorded.
 */
package de.belbenix.concert.setlists

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.spotify.sdk.android.auth.AuthorizationResponse
import com.spotify.sdk.android.auth.LoginActivity
import de.belbenix.concert.setlists.database.ConcertDatabase
import de.belbenix.concert.setlists.model.Concert
import de.belbenix.concert.setlists.model.Setlist
import de.belbenix.concert.setlists.model.spotify.SpotifySong
import de.belbenix.concert.setlists.model.spotify.SpotifySongs
import de.belbenix.concert.setlists.network.SetlistFmApi
import de.belbenix.concert.setlists.tasks.DeezerPlaylistTask
import de.belbenix.concert.setlists.tasks.SpotifyPlaylistTask
import de.belbenix.concert.setlists.ui.concert.ConcertActivity
import de.belbenix.concert.setlists.ui.concert.ListItemSongAdapter
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL

/** The text a person sees in a row: its visible TextViews. */
fun View.shownText(): String = when {
    visibility != View.VISIBLE -> ""
    this is TextView -> text.toString().trim()
    // Children's texts are joined by one space after empty ones are dropped, so a number view and
    // a name view give e.g. "1 Glow", and hidden parts add no extra spaces.
    this is ViewGroup -> (0 until childCount).map { getChildAt(it).shownText() }.filter { it.isNotEmpty() }.joinToString(" ")
    else -> ""
}

/**
 * Fetches the setlist through the app's own setlist.fm service, whose base URL the Web object has
 * pointed at the local server; runBlocking waits for the call on the test thread, so a test can
 * use the result at once.
 */
fun setlist(id: String): Setlist = runBlocking { SetlistFmApi.setlistFmService.getSetlist(id) }

/**
 * Inherits from AppTest the shared server, the database reset after each test and the waiting
 * helpers used below.
 */
@RunWith(RobolectricTestRunner::class)
class ConcertActivityTest : AppTest() {

    /**
     * Builds the concert screen with the setlist as a Parcelable extra under the app's key_setlist
     * string and drives it through create, start and resume with setup(); callers take get() for
     * the activity or keep the controller to send it new intents.
     */
    private fun open(id: String = "1a2b3c01") = Robolectric.buildActivity(ConcertActivity::class.java,
        Intent(app, ConcertActivity::class.java).putExtra(app.getString(R.string.key_setlist), setlist(id))).setup()

    @Test
    fun showsSetsEncoreAndSongsNumberedAcrossSets() {
        val activity = open().get()
        assertEquals("The Paper Lanterns", activity.findViewById<TextView>(R.id.concert_artist).text)
        assertEquals("Harbour Hall, Hamburg, Germany", activity.findViewById<TextView>(R.id.concert_venue).text)
        val list = activity.findViewById<RecyclerView>(R.id.songs)
        val adapter = list.adapter as ListItemSongAdapter
        // Each position is bound into a freshly created holder rather than read from the laid-out
        // children, so every row is checked even if the list would not lay it out.
        val rows = (0 until adapter.itemCount).map { position ->
            adapter.onCreateViewHolder(list, 0).also { adapter.onBindViewHolder(it, position) }.itemView.shownText()
        }
        // Numbers run on across sets and the encore, so the second set starts at 3; header rows
        // and some song rows carry no number, and the song shown only as "4" has no visible name
        // but still takes its number.
        assertEquals(listOf("", "Tape Intro", "1 Glow", "2 Paper Boats (acoustic)", "Second set",
            "3 Low Tide (Velvet Harbour Cover)", "4", "Encore 1", "5 Lantern Light (with Northern Static)"), rows)

        // a holder that showed a set header and is reused for a song shows the song's details
        val reused = adapter.onCreateViewHolder(list, 0)
        // Position 4 is the second set's header and 3 is a song, so this binds a header first and
        // then a song into the same holder; whatever the header hid or changed must be put back
        // for the song.
        adapter.onBindViewHolder(reused, 4)
        adapter.onBindViewHolder(reused, 3)
        assertEquals("2 Paper Boats (acoustic)", reused.itemView.shownText())
    }

    @Test
    fun savingListsTheConcertInTheSavedTabAndSavingAgainRemovesIt() {
        val activity = open().get()
        val dao = ConcertDatabase.getInstance(app).concertDAO
        // The menu click saves the concert off the main thread, so the test polls the database by
        // URL until the row appears instead of reading it right away.
        shadowOf(activity).clickMenuItem(R.id.action_favorite)
        idleUntil { background { dao.getByUrl("https://www.setlist.fm/setlist/1a2b3c01.html") } != null }
        assertEquals("1a2b3c01", background { dao.getBySetlistId("1a2b3c01") }!!.setlistId)

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Index 2 is the Saved tab, the third of the tabs that MainActivityTest lists.
        main.findViewById<ViewPager>(R.id.view_pager).currentItem = 2
        val saved = main.findViewById<RecyclerView>(R.id.saved_setlists)
        idleUntil { saved.adapter!!.itemCount == 1 }
        assertEquals("The Paper Lanterns, Harbour Hall, Mar 14, 2019", saved.getChildAt(0).shownText())

        // a click fetches the setlist again and opens it
        saved.getChildAt(0).findViewById<View>(R.id.fav_saved_name).performClick()
        idleUntil { shadowOf(main).peekNextStartedActivity() != null }
        val opened = shadowOf(main).nextStartedActivity
        assertEquals("1a2b3c01", opened.getParcelableExtra<Setlist>(app.getString(R.string.key_setlist))!!.id)

        // one that the server no longer has opens nothing
        background { dao.insert(Concert("setlist", "Gone", "https://www.setlist.fm/setlist/gone.html", "gone", 0)) }
        idleUntil { saved.childCount == 2 }
        saved.getChildAt(1).findViewById<View>(R.id.fav_saved_name).performClick()
        idleUntil { server.requests.any { it.endsWith("/setlist/gone") } }
        // The sleep and the idle that follows give the failed fetch time to come back and be
        // handled on the main looper, so the check below cannot pass merely because no answer has
        // arrived yet.
        Thread.sleep(300)
        idleUntil { true }
        assertNull(shadowOf(main).nextStartedActivity)

        // A second click on the favourite action removes the concert, leaving only the row added
        // above in the Saved list.
        shadowOf(activity).clickMenuItem(R.id.action_favorite)
        idleUntil { saved.adapter!!.itemCount == 1 }
    }

    @Test
    fun spotifyLoginCreatesPlaylistWithTheSongsFound() {
        val activity = open().get()
        shadowOf(activity).clickMenuItem(R.id.action_spotify)
        // The Spotify action starts the library's login screen for a result rather than calling
        // the server, so the test plays the login's part itself.
        val login = shadowOf(activity).nextStartedActivityForResult
        assertEquals(LoginActivity::class.java.name, login.intent.component!!.className)

        // the login's answer as the library reads it from Spotify's redirect
        val answer = AuthorizationResponse.fromUri(Uri.parse("concert-setlists://callback#access_token=user-token&token_type=Bearer&expires_in=3600"))
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK,
            Intent().putExtra("EXTRA_AUTH_RESPONSE", Bundle().apply { putParcelable("response", answer) }))

        // Waits for both the stored playlist and the result dialog, since the tracks are added in
        // a separate call after the playlist is made.
        idleUntil { server.spotifyPlaylists.values.singleOrNull()?.tracks?.size == 3 && latestDialogText() != null }
        val playlist = server.spotifyPlaylists.values.single()
        assertEquals("The Paper Lanterns, Harbour Hall, Mar 14, 2019", playlist.name)
        // The server names track URIs by the 1-based position of the matched track in its data, so
        // three matches give stub1 to stub3; the user-token was never issued, but the server's
        // Spotify part takes any non-blank Bearer token.
        assertEquals(listOf("spotify:track:stub1", "spotify:track:stub2", "spotify:track:stub3"), playlist.tracks)
        assertEquals("Playlist \"${playlist.name}\" created: 3 of 6 songs found", latestDialogText())
    }

    @Test
    fun deezerLoginExchangesTheCodeAndCreatesThePlaylist() {
        val controller = open()
        shadowOf(controller.get()).clickMenuItem(R.id.action_deezer)
        val login = shadowOf(controller.get()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, login.action)

        // the browser's part: Deezer's sign-in page answers with a redirect carrying the code
        val page = URL(login.data.toString()).openConnection() as HttpURLConnection
        page.instanceFollowRedirects = false
        val redirect = page.getHeaderField("Location")
        // Delivering the redirect as a new VIEW intent to the running screen plays the browser
        // handing control back to the app, which then trades the code for a token.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(redirect)))

        idleUntil { latestDialogText() != null }
        // last() is used because the server lives for the whole test run and earlier tests may
        // already have stored Deezer playlists; Deezer track ids here are the same 1-based
        // catalogue positions.
        assertEquals(listOf("1", "2", "3"), server.deezerPlaylists.values.last().tracks)
        assertEquals("Playlist \"The Paper Lanterns, Harbour Hall, Mar 14, 2019\" created: 3 of 6 songs found", latestDialogText())
    }

    @Test
    fun playlistTasksLeaveOutBlankSongsAndReportFailedCalls() {
        val results = mutableListOf<SpotifySongs>()
        // Each task reports by a message to this handler on the main looper, with its SpotifySongs
        // under key_songs, so results grows by one for each finished task.
        val handler = Handler(Looper.getMainLooper()) { results += it.data.getParcelable<SpotifySongs>("key_songs")!!; true }
        fun songs() = mutableListOf(SpotifySong("The Paper Lanterns", "Glow", null), SpotifySong("The Paper Lanterns", " ", null))

        // Deezer: blank names are not searched nor returned; an unknown token fails the playlist call
        DeezerPlaylistTask("no-such-token", handler, "x").execute(songs())
        idleUntil { results.size == 1 }
        assertNull(results[0].playlistId)
        assertEquals("HTTP 401 Unauthorized", results[0].errorMsg)

        // Spotify: without a token the searches and the profile call are refused
        SpotifyPlaylistTask(app, handler, "x", true, "").execute(songs())
        idleUntil { results.size == 2 }
        assertEquals("Error Spotify-Connection", results[1].errorMsg)

        // With a token the searches succeed; the blank-named song is dropped, so only Glow comes
        // back, carrying the URI of the first track in the server's data.
        SpotifyPlaylistTask(app, handler, "y", true, "user-token").execute(songs())
        idleUntil { results.size == 3 }
        assertEquals(listOf("Glow"), results[2].songs.map { it.name })
        assertEquals("spotify:track:stub1", results[2].songs[0].uri)
    }
}
