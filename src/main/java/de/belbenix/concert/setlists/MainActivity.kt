/*
 * Sets up the app's main screen: a tabbed pager filled by MainTabPagerAdapter and linked to a
 * TabLayout, a floating button that opens favorites, and an action-bar menu that opens the
 * settings, info and history screens or starts an import. Each onCreate also checks two background
 * alarms through ServiceUtils and starts them when needed. It reloads attended concerts at most
 * once per calendar day, keeping the last reload date in default shared preferences. The
 * notification channel is created before the history notification timer is started or stopped.
 */
package de.belbenix.concert.setlists

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager
import androidx.viewpager.widget.ViewPager
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.ktx.Firebase
import de.belbenix.concert.setlists.db.savedsearch.SavedSearchDao
import de.belbenix.concert.setlists.receiver.AttendedReceiver
import de.belbenix.concert.setlists.receiver.HistoryReceiver
import de.belbenix.concert.setlists.tasks.LoadAttendedConcerts
import de.belbenix.concert.setlists.tasks.MigrateDBTask
import de.belbenix.concert.setlists.ui.favorites.FavoritesActivity
import de.belbenix.concert.setlists.ui.history.HistoryActivity
import de.belbenix.concert.setlists.ui.main.InfoActivity
import de.belbenix.concert.setlists.ui.main.MainTabPagerAdapter
import de.belbenix.concert.setlists.ui.settings.SettingsActivity
import de.belbenix.concert.setlists.utils.ServiceUtils
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Date
import java.util.Locale

/**
 * Top-level mutable channel id that starts as "default" and is limited to API 26, the level at
 * which notification channels appear.
 */
@RequiresApi(Build.VERSION_CODES.O)
var CHANNEL_ID: String = "default"

@RequiresApi(Build.VERSION_CODES.O)
class MainActivity : AppCompatActivity() {


    private lateinit var firebaseAnalytics: FirebaseAnalytics
    /**
     * Built while the Activity is constructed; onCreateOptionsMenu reads its data to decide
     * whether the import entry is shown.
     */
    private val ssDao = SavedSearchDao(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(findViewById(R.id.toolbar))

        firebaseAnalytics = Firebase.analytics
        // Set up the ViewPager with the sections adapter.
        val sectionsPagerAdapter = MainTabPagerAdapter(this, supportFragmentManager)
        val viewPager = findViewById<ViewPager>(R.id.view_pager)
        viewPager.adapter = sectionsPagerAdapter
        val tabs = findViewById<TabLayout>(R.id.tabs)
        // The tabs take their count and titles from the pager's adapter, so the adapter has to be
        // set before this call.
        tabs.setupWithViewPager(viewPager)

        val fab = findViewById<FloatingActionButton>(R.id.fab)
        fab.setOnClickListener {
            val intent = Intent(this, FavoritesActivity::class.java)
            startActivity(intent)
        }
        // Both setup steps run again on every onCreate, including after rotation, so each one
        // checks whether its work is already done.
        createAttendedTimer()
        createNotificationChannel()
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_main, menu)
        // The import entry is hidden when SavedSearchDao reports no entries; this check runs only
        // when the menu is created.
        if (ssDao.data.size == 0) {
            menu.findItem(R.id.action_import).isVisible = false
        }
        return true
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks here.
        return when (item.itemId) {
            R.id.action_settings -> {
                intent = Intent(this, SettingsActivity::class.java)
                startActivity(intent)
                true
            }
            R.id.action_info -> {
                intent = Intent(this, InfoActivity::class.java)
                startActivity(intent)
                true
            }
            R.id.action_on_this_day -> {
                intent = Intent(this, HistoryActivity::class.java)
                startActivity(intent)
                true
            }
            R.id.action_import -> {
                // Starts MigrateDBTask with a null argument and reports the click as handled
                // without waiting for the task.
                MigrateDBTask(this).execute(null)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun createAttendedTimer(){
        // Alarm Manager - Timer für besuchte Konzerte erstellen
        if(!ServiceUtils.isAlarmStarted(this, AttendedReceiver())){
            // Starts the alarm only when none is registered for AttendedReceiver, so repeated
            // launches do not stack alarms.
            ServiceUtils.startAttendedTimer(this)
        }

        //Aktualisiere internen Cache wenn letzes Update älter als ein Tag
        val sharedPref =  PreferenceManager.getDefaultSharedPreferences(this)
        val lastUpdateString = sharedPref.getString(getString(R.string.lastUpdate), null);
        val formatters = SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // Fallback used when no date is stored; the condition below already reloads in that case,
        // so this value is never compared then.
        var lastUpdate:LocalDate = LocalDate.now().minusDays(2)

        if (lastUpdateString != null) {
            lastUpdate = LocalDate.parse(lastUpdateString,
                    DateTimeFormatter.ofPattern("yyyy-MM-dd", Locale.US));
        }

        // Reloads when nothing is stored or the stored day is before today: stored yesterday makes
        // isAfter true and reloads, while stored today skips. This gives at most one reload per
        // calendar day, however many hours have passed.
        if (lastUpdateString == null || (LocalDate.now().isAfter(lastUpdate))) {
            try {
                LoadAttendedConcerts(this).execute()
                // Saves today's date in the same yyyy-MM-dd pattern the parse above expects, right
                // after the task starts and not when it finishes.
                sharedPref.edit().putString(getString(R.string.lastUpdate), formatters.format(Date())).apply();
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().log("Loading preference Last Update ");
                FirebaseCrashlytics.getInstance().recordException(e);
                Log.e(javaClass.simpleName, "Fehler bei Update der Attended", e)
            }
        }
    }

    private fun createNotificationChannel(){
        // Create Notification Channel
        ServiceUtils.createNotificationChannel(this);

        val sharedPref =  PreferenceManager.getDefaultSharedPreferences(this)
        // Notifications count as enabled when the preference has never been set.
        val notificationsString = sharedPref.getBoolean(getString(R.string.notifications), true);

        // There are three cases: enabled with no alarm for HistoryReceiver starts the timer,
        // enabled with an alarm already running does nothing, and disabled stops the timer even if
        // none was registered.
        if(notificationsString && !ServiceUtils.isAlarmStarted(this, HistoryReceiver())){
            ServiceUtils.startNotificationTimer(this);
        } else if (!notificationsString) {
            ServiceUtils.stopNotificationTimer(this);
        }
    }
}
