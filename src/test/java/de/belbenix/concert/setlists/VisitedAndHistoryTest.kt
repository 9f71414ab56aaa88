/*
 * Robolectric tests of the Visited tab and the on-this-day screen. The Visited tab reads the
 * username from the default preferences and pages through that user's attended concerts on the
 * local server. The server lives for the whole run, so its requests are counted from a mark taken
 * at the start of each test. The on-this-day screen lists statistics rows from the Room store
 * whose month and day are today's, and opening a row fetches its setlist first.
 */
package de.belbenix.concert.setlists

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import de.belbenix.concert.setlists.database.StatisticDatabase
import de.belbenix.concert.setlists.model.Setlist
import de.belbenix.concert.setlists.model.Statistic
import de.belbenix.concert.setlists.ui.concert.ConcertActivity
import de.belbenix.concert.setlists.ui.history.HistoryActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class VisitedAndHistoryTest : AppTest() {

    /**
     * Stores the username (a null removes it) before the screen is built, so the tab sees it from
     * the start; a given controller lets a test pause and resume the same activity later. Index 1
     * is the Visited tab.
     */
    private fun visitedTab(username: String?, controller: ActivityController<MainActivity>? = null): Pair<MainActivity, RecyclerView> {
        prefs().edit().putString(app.getString(R.string.username), username).commit()
        val main = (controller ?: Robolectric.buildActivity(MainActivity::class.java)).setup().get()
        main.findViewById<ViewPager>(R.id.view_pager).currentItem = 1
        return main to main.findViewById(R.id.attended)
    }

    /**
     * Requests made since the mark for this user's attended list, cut down to their query strings
     * such as p=1.
     */
    private fun attendedPages(user: String, since: Int) =
        server.requests.drop(since).filter { "/user/$user/attended" in it }.map { it.substringAfter('?') }

    @Test
    fun visitedTabPagesTheUsersAttendedConcertsAndOpensOne() {
        prefs().edit().putString(app.getString(R.string.lastUpdate), LocalDate.now().toString()).commit()
        val before = server.requests.size
        val controller = Robolectric.buildActivity(MainActivity::class.java)
        val (main, list) = visitedTab("concertgoer", controller)
        assertEquals(View.GONE, main.findViewById<TextView>(R.id.no_username).visibility)
        // The server serves two setlists a page, so the user's three concerts need page 1 and page
        // 2; waiting on childCount as well makes sure the rows are laid out before they are read.
        idleUntil { list.adapter!!.itemCount == 3 && list.childCount == 3 }
        assertEquals("The Paper Lanterns Harbour Hall Mar 14, 2019", list.getChildAt(0).shownText())
        list.getChildAt(0).performClick()
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(ConcertActivity::class.java.name, opened.component!!.className)
        assertEquals("1a2b3c01", opened.getParcelableExtra<Setlist>(app.getString(R.string.key_setlist))!!.id)

        // coming back asks for no page again; another username starts again from its first page
        controller.pause().resume()
        Thread.sleep(300)
        idleUntil { true }
        // Only the two pages from the first load: resuming with the same username sent no new
        // attended request.
        assertEquals(listOf("p=1", "p=2"), attendedPages("concertgoer", before))
        prefs().edit().putString(app.getString(R.string.username), "nobody").commit()
        controller.pause().resume()
        // The server has no attended list for this name and answers 404, so the list empties, and
        // the first request for it must be page 1.
        idleUntil { attendedPages("nobody", before).isNotEmpty() && list.adapter!!.itemCount == 0 }
        assertEquals("p=1", attendedPages("nobody", before)[0])
    }

    @Test
    fun visitedTabWithoutUsernameShowsTheHintAndAnUnknownUserShowsNothing() {
        val before = server.requests.size
        val (main, list) = visitedTab(null)
        assertEquals(View.VISIBLE, main.findViewById<TextView>(R.id.no_username).visibility)
        // Without a username no attended request is sent at all.
        assertEquals(0, server.requests.drop(before).count { "attended" in it })

        val (_, unknown) = visitedTab("nobody")
        idleUntil { attendedPages("nobody", before).isNotEmpty() }
        Thread.sleep(300)
        idleUntil { true }
        // Both lists must stay empty: the first had no username, and the second got a 404 for an
        // unknown user.
        assertEquals(0, unknown.adapter!!.itemCount + list.adapter!!.itemCount)
    }

    @Test
    fun onThisDayListsTheCachedConcertsOfTodaysMonthAndDayAndOpensOne() {
        val today = LocalDate.now()
        fun row(id: String, date: LocalDate) = Statistic(id, "a", "Artist $id", "v", "Venue", "City", date)
        background {
            // Only the three rows with today's month and day must show; the other two fall a day
            // later and a month earlier in other years.
            StatisticDatabase.getInstance(app).statisticDao.insertAndDeleteInTransaction(listOf(
                row("1a2b3c02", today.withYear(2017)), row("2b3c4d01", today.withYear(2012)),
                row("other", today.withYear(2016).plusDays(1)), row("later", today.withYear(2010).minusMonths(1)),
                row("gone", today.withYear(2009))))
        }
        val activity = Robolectric.buildActivity(HistoryActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.history)
        idleUntil { list.childCount == 3 }
        // The matching rows appear from the latest year to the earliest.
        assertEquals(listOf("Artist 1a2b3c02", "Artist 2b3c4d01", "Artist gone"),
            (0..2).map { list.getChildAt(it).findViewById<TextView>(R.id.setlist_visited_artist).text.toString() })

        // a setlist the server no longer has opens nothing
        list.getChildAt(2).performClick()
        idleUntil { server.requests.any { it.endsWith("/setlist/gone") } }
        Thread.sleep(300)
        idleUntil { true }
        assertNull(shadowOf(activity).nextStartedActivity)

        // The second row's setlist exists, so its click opens the concert screen with that
        // setlist.
        list.getChildAt(1).performClick()
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals("2b3c4d01", shadowOf(activity).nextStartedActivity.getParcelableExtra<Setlist>(app.getString(R.string.key_setlist))!!.id)
    }
}
