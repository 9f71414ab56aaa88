package de.belbenix.concert.setlists

import android.app.AlarmManager
import android.content.Context
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import de.belbenix.concert.setlists.ui.favorites.FavoritesActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest : AppTest() {

    @Test
    fun startShowsTabsArmsAlarmsAndOpensSearch() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val tabs = activity.findViewById<TabLayout>(R.id.tabs)
        assertEquals(listOf("Artists", "Visited", "Saved"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })
        assertNotNull(activity.supportActionBar)

        val alarms = shadowOf(activity.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        assertEquals(2, alarms.scheduledAlarms.size)

        activity.findViewById<android.view.View>(R.id.fab).performClick()
        assertEquals(FavoritesActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
