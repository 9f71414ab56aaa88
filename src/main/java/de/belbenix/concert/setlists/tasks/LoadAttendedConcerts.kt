/*
 * Fetches, page by page, the setlist.fm concerts attended by the user name stored in the default
 * shared preferences, and turns each setlist into a Statistic. The network work runs in
 * doInBackground. onPostExecute then passes a non-empty result to insertAndDeleteInTransaction on
 * another thread through doAsync. With no internet connection or no stored user name, the list is
 * empty and nothing is written.
 */
package de.belbenix.concert.setlists.tasks

import android.content.Context
import android.os.AsyncTask
import androidx.preference.PreferenceManager
import com.google.firebase.crashlytics.FirebaseCrashlytics
import de.belbenix.concert.setlists.R
import de.belbenix.concert.setlists.database.StatisticDatabase
import de.belbenix.concert.setlists.model.Setlists
import de.belbenix.concert.setlists.model.Statistic
import de.belbenix.concert.setlists.network.SetlistFmApi
import de.belbenix.concert.setlists.utils.ServiceUtils
import kotlinx.coroutines.runBlocking
import org.jetbrains.anko.doAsync
import retrofit2.Response

class LoadAttendedConcerts(private val context: Context): AsyncTask<Void, Void, MutableList<Statistic>>() {

    override fun doInBackground(vararg params: Void?): MutableList<Statistic> {
        Thread.currentThread().name = "javaClass" + "Thread"
        val statistic = mutableListOf<Statistic>()
        if (!ServiceUtils.isInternetConnectionAvailable(context))
            return statistic

        val mySharedPrefs = PreferenceManager.getDefaultSharedPreferences(context)
        val user = mySharedPrefs.getString(context.getString(R.string.username), null)
        if (user != null) {

            val firstPage = 1
            var page = firstPage
            var loopExit = 0
            // only the first page tells how many pages there are
            var lastPage = 1
            do {
                val response: Response<Setlists>
                try {
                    // execute() is a synchronous call, so this background thread waits for each
                    // page in turn.
                    response = runBlocking { SetlistFmApi.setlistFmService.getAttended(user, page).execute() }
                } catch (e: Exception) {
                    FirebaseCrashlytics.getInstance().log("Error loading attended for user $user on page $page ")
                    FirebaseCrashlytics.getInstance().recordException(e)
                    // The page number is not advanced on failure, and continue still evaluates the
                    // while condition, so the same page is requested again, at most three times in
                    // a row. A success resets the count.
                    loopExit++
                    continue
                }
                val setlists = response.body()
                // An unsuccessful response or an empty body counts as a failure, just like an
                // exception, and the same page is requested again.
                if (!response.isSuccessful || setlists == null) {
                    loopExit++
                    continue
                }

                if (page == firstPage)
                    // For example, a total of 45 with 20 items per page gives 45 / 20 + 1 = 3
                    // pages.
                    lastPage = setlists.total / setlists.itemsPerPage + 1

                statistic.addAll(erzeugeStatistic(setlists))
                loopExit = 0
                page++
            } while (page <= lastPage && loopExit < 3)
        }
        return statistic
    }

    private fun erzeugeStatistic(setlists: Setlists): MutableList<Statistic> {
        val statisticen = mutableListOf<Statistic>()
        // One Statistic is built per setlist, and the city title comes from the venue.
        setlists.setlist.forEach { setlist ->
            statisticen.add(Statistic(setlistId = setlist.id,
                    artistId = setlist.artist.mbid,
                    artist = setlist.artist.name,
                    venueId = setlist.venue.id,
                    venueName = setlist.venue.name,
                    cityTitle = setlist.venue.getCityTitle(),
                    eventDate = setlist.eventDate))
        }
        return statisticen
    }

    override fun onPostExecute(result: MutableList<Statistic>) {
        super.onPostExecute(result)
        // An empty result skips the database entirely, so stored statistics stay as they are when
        // nothing was loaded.
        if (result.isEmpty()) return

        val statisticDao = StatisticDatabase.getInstance(context).statisticDao
        doAsync {
            statisticDao.insertAndDeleteInTransaction(result)
        }
    }
}
