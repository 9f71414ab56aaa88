/*
 * Robolectric checks of the model and of the older SQLite store. A setlist from the server must
 * come back equal after a trip through a Parcel, nested artist, venue and set data included. The
 * saved-search DAO must insert, update and delete rows in a database first created with the
 * version 1 table.
 */
package de.belbenix.concert.setlists

import android.database.sqlite.SQLiteDatabase
import android.os.Parcel
import de.belbenix.concert.setlists.db.ConcertDb
import de.belbenix.concert.setlists.db.savedsearch.SavedSearchDao
import de.belbenix.concert.setlists.model.Setlist
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DataTest : AppTest() {

    @Test
    fun setlistSurvivesTheParcelWithArtistVenueTourSetsAndSongs() {
        val setlist = setlist("1a2b3c01")
        val parcel = Parcel.obtain()
        setlist.writeToParcel(parcel, 0)
        // Reading would start where writing ended unless the position is put back to 0.
        parcel.setDataPosition(0)
        val copy = Setlist.CREATOR.createFromParcel(parcel)
        assertEquals(setlist, copy)
        assertEquals("Velvet Harbour", copy.sets!!.set[1].song[0].cover!!.name)
        assertEquals("Germany", copy.venue.city!!.country!!.name)
    }

    @Test
    fun savedSearchesAreInsertedUpdatedAndDeleted() {
        // an install that still has database version 1 and its table is updated
        SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath(ConcertDb.DATENBANK_NAME).apply { parentFile!!.mkdirs() }, null).use {
            it.execSQL("CREATE TABLE savedsearch (_ID INTEGER PRIMARY KEY AUTOINCREMENT, TYPE TEXT, TITLE TEXT, URL TEXT, TIMESTAMP INTEGER)")
            it.version = 1
        }
        val dao = SavedSearchDao(app)
        // No row has the id 99, so this call inserts a new row, whose own id is read back below.
        dao.insertOrUpdate("99", "setlist", "https://example.org/setlist/1", "First")
        val row = dao.data.single()
        assertEquals(listOf("setlist", "https://example.org/setlist/1", "First"), listOf(row.type, row.url, row.title))

        // Passing the stored id updates that row in place, so the table still holds one row with
        // the same id.
        dao.insertOrUpdate(row.id, "setlist", "https://example.org/setlist/2", "Second")
        assertEquals(listOf(row.id, "https://example.org/setlist/2", "Second"), dao.data.single().let { listOf(it.id, it.url, it.title) })

        dao.deleteEntryQuery(row.id)
        assertTrue(dao.data.isEmpty())
    }
}
