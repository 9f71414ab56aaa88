package de.belbenix.concert.setlists

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import de.belbenix.concert.setlists.database.StatisticDatabase
import de.belbenix.concert.setlists.model.Setlist
import de.belbenix.concert.setlists.model.Statistic
import de.belbenix.concert.setlists.ui.concert.ConcertActivity
import de.belbenix.concert.setlists.ui.history.HistoryActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class VisitedAndHistoryTest : AppTest() {

    private fun visitedTab(username: String?): Pair<MainActivity, RecyclerView> {
        prefs().edit().putString(app.getString(R.string.username), username).commit()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        return main to main.findViewById(R.id.attended)
    }

    @Test
    fun visitedTabPagesTheUsersAttendedConcertsAndOpensOne() {
        val (main, list) = visitedTab("concertgoer")
        assertEquals(View.GONE, main.findViewById<TextView>(R.id.no_username).visibility)
        idleUntil { list.adapter!!.itemCount == 3 && list.childCount == 3 }
        assertEquals("The Paper Lanterns Harbour Hall Mar 14, 2019", list.getChildAt(0).shownText())
        list.getChildAt(0).performClick()
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(ConcertActivity::class.java.name, opened.component!!.className)
        assertEquals("1a2b3c01", opened.getParcelableExtra<Setlist>(app.getString(R.string.key_setlist))!!.id)
    }

    @Test
    fun visitedTabWithoutUsernameShowsTheHintAndAnUnknownUserShowsNothing() {
        val before = server.requests.size
        val (main, list) = visitedTab(null)
        assertEquals(View.VISIBLE, main.findViewById<TextView>(R.id.no_username).visibility)
        assertEquals(0, server.requests.drop(before).count { "attended" in it })

        val (_, unknown) = visitedTab("nobody")
        idleUntil { server.requests.count { "/user/nobody/attended" in it } >= 2 }
        assertEquals(0, unknown.adapter!!.itemCount + list.adapter!!.itemCount)
    }

    @Test
    fun onThisDayListsTheCachedConcertsOfTodaysMonthAndDayAndOpensOne() {
        val today = LocalDate.now()
        fun row(id: String, date: LocalDate) = Statistic(id, "a", "Artist $id", "v", "Venue", "City", date)
        background {
            StatisticDatabase.getInstance(app).statisticDao.insertAndDeleteInTransaction(listOf(
                row("1a2b3c02", today.withYear(2017)), row("2b3c4d01", today.withYear(2012)),
                row("other", today.withYear(2016).plusDays(1)), row("later", today.withYear(2010).minusMonths(1))))
        }
        val activity = Robolectric.buildActivity(HistoryActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.history)
        idleUntil { list.childCount == 2 }
        assertEquals(listOf("Artist 1a2b3c02", "Artist 2b3c4d01"),
            (0..1).map { list.getChildAt(it).findViewById<TextView>(R.id.setlist_visited_artist).text.toString() })

        list.getChildAt(1).performClick()
        assertEquals("2b3c4d01", shadowOf(activity).nextStartedActivity.getParcelableExtra<Setlist>(app.getString(R.string.key_setlist))!!.id)
    }
}
