/*
 * Robolectric tests of the main screen. They cover the three tabs, the two alarms set at start and
 * the button that opens favourites. They also check that the import menu item is shown only while
 * the old saved-search table holds rows, and that it moves them into the Room concert store. Last
 * come the menu entries for settings, info and on-this-day, with the info text and two preferences
 * checked on their own screens.
 */
package de.belbenix.concert.setlists

import android.app.AlarmManager
import android.content.Context
import android.widget.TextView
import androidx.preference.EditTextPreference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import com.google.android.material.tabs.TabLayout
import de.belbenix.concert.setlists.database.ConcertDatabase
import de.belbenix.concert.setlists.db.savedsearch.SavedSearchDao
import de.belbenix.concert.setlists.ui.favorites.FavoritesActivity
import de.belbenix.concert.setlists.ui.history.HistoryActivity
import de.belbenix.concert.setlists.ui.main.InfoActivity
import de.belbenix.concert.setlists.ui.settings.SettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenu
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest : AppTest() {

    @Test
    fun startShowsTabsArmsAlarmsAndOpensSearch() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val tabs = activity.findViewById<TabLayout>(R.id.tabs)
        assertEquals(listOf("Artists", "Visited", "Saved"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })
        assertNotNull(activity.supportActionBar)

        val alarms = shadowOf(activity.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        // Starting the screen must leave exactly two alarms with the AlarmManager.
        assertEquals(2, alarms.scheduledAlarms.size)

        activity.findViewById<android.view.View>(R.id.fab).performClick()
        assertEquals(FavoritesActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    /**
     * Each call fills a new menu, so the item's visibility reflects the saved searches present at
     * that moment, not those present when the activity started.
     */
    private fun importShown(activity: MainActivity) =
        RoboMenu(activity).also { activity.onCreateOptionsMenu(it) }.findItem(R.id.action_import).isVisible

    @Test
    fun importIsOfferedOnlyForOldSavedSearchesAndMovesThemIntoTheSavedConcerts() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertFalse(importShown(activity))

        val old = SavedSearchDao(app)
        // The old entry keeps a setlist.fm API URL; the import must turn it into the concert's web
        // page URL checked below.
        old.insertData("setlist", "https://api.setlist.fm/rest/1.0/setlist/1a2b3c03", "Old title")
        assertTrue(importShown(activity))
        shadowOf(activity).clickMenuItem(R.id.action_import)
        // The import runs off the main thread and ends with a toast, so the toast is the sign that
        // it finished.
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("1 concerts imported", ShadowToast.getTextOfLatestToast())
        assertEquals("https://www.setlist.fm/setlist/1a2b3c03.html",
            background { ConcertDatabase.getInstance(app).concertDAO.getBySetlistId("1a2b3c03") }!!.url)
        // Imported searches are removed from the old table.
        assertTrue(old.data.isEmpty())
    }

    @Test
    fun menuOpensSettingsInfoAndOnThisDay() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        for ((item, screen) in listOf(R.id.action_settings to SettingsActivity::class.java,
                R.id.action_info to InfoActivity::class.java, R.id.action_on_this_day to HistoryActivity::class.java)) {
            // Each click must start exactly the listed screen; nextStartedActivity takes it off
            // the queue, so the next pass sees only its own.
            shadowOf(activity).clickMenuItem(item)
            assertEquals(screen.name, shadowOf(activity).nextStartedActivity.component!!.className)
        }

        val info = Robolectric.buildActivity(InfoActivity::class.java).setup().get()
        // The info screen's content view is a single TextView holding the info_text string.
        assertEquals(app.getString(R.string.info_text), (info.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as TextView).text)

        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val fragment = settings.supportFragmentManager.findFragmentById(android.R.id.content) as PreferenceFragmentCompat
        // The notifications switch is on when nothing has been stored yet.
        assertTrue(fragment.findPreference<SwitchPreferenceCompat>(app.getString(R.string.notifications))!!.isChecked)
        // Setting the preference's text stores it at once in the default SharedPreferences under
        // the username key.
        fragment.findPreference<EditTextPreference>(app.getString(R.string.username))!!.text = "concertgoer"
        assertEquals("concertgoer", prefs().getString(app.getString(R.string.username), null))
    }
}
