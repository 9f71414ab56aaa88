/*
 * Moves entries from the old saved-search store into the concert database. For each old entry, the
 * setlist id is taken from its url, the setlist is fetched from setlist.fm, and if no concert with
 * that id is stored yet, a Concert of type "setlist" is inserted and the old entry is deleted.
 * Entries whose id is already stored stay in the old store. The number of migrated concerts is
 * then shown in a toast.
 */
package de.belbenix.concert.setlists.tasks

import android.os.AsyncTask
import android.widget.Toast
import com.google.firebase.crashlytics.FirebaseCrashlytics
import de.belbenix.concert.setlists.MainActivity
import de.belbenix.concert.setlists.R
import de.belbenix.concert.setlists.database.ConcertDatabase
import de.belbenix.concert.setlists.db.savedsearch.SavedSearchDao
import de.belbenix.concert.setlists.model.Concert
import de.belbenix.concert.setlists.network.SetlistFmApi
import kotlinx.coroutines.runBlocking

class MigrateDBTask(private val activity: MainActivity): AsyncTask<Void, Void, MutableList<Concert>?>() {

    override fun doInBackground(vararg params: Void?): MutableList<Concert>? {
        Thread.currentThread().name = "javaClass" + "Thread"
        val savedSearchDao = SavedSearchDao(activity)
        val oldData = savedSearchDao.data
        val concertDAO = ConcertDatabase.getInstance(activity).concertDAO
        val migratedConcert = mutableListOf<Concert>()

        oldData.forEach {
            // The id is everything after the last slash, so ".../setlist/abc" gives "abc". A url
            // without a slash gives index -1 + 1 = 0, which is the whole url.
            val setlistId = it.url.substring(it.url.lastIndexOf("/") + 1)
            val setlistFromDB = concertDAO.getBySetlistId(setlistId)
            // The setlist is fetched for every entry, including entries that are already in the
            // database.
            val setlistfromAPI = runBlocking { SetlistFmApi.setlistFmService.getSetlist(setlistId) }

            if (setlistFromDB == null) {
                var timestamp: Long
                try {
                    timestamp = it.timestamp.toLong()
                } catch (e: Exception) {
                    FirebaseCrashlytics.getInstance().log("Timestamp falsch gesetzt: ${it.timestamp}")
                    FirebaseCrashlytics.getInstance().recordException(e)
                    // A timestamp that cannot be parsed as a Long is logged and replaced by the
                    // current time.
                    timestamp = System.currentTimeMillis()
                }
                // The title comes from the old entry, while the url and id come from the API
                // response.
                val migrateConcert = Concert(
                        type = "setlist",
                        title = it.title,
                        url = setlistfromAPI.url,
                        setlistId = setlistfromAPI.id,
                        timestamp = timestamp)
                concertDAO.insert(migrateConcert)
                savedSearchDao.deleteEntryQuery(it.id)
                migratedConcert += migrateConcert
            }
        }
        return migratedConcert
    }

    override fun onPostExecute(result: MutableList<Concert>?) {
        super.onPostExecute(result)
        // result?.size becomes the format argument of import_result.
        var msg = activity.getString(R.string.import_result, result?.size)
        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show()
    }
}
