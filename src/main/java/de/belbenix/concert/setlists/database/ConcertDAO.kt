/*
 * Room access to concert_table: insert overwrites a row with the same primary key, the setlist-id
 * and url lookups return at most one concert or null, and getAll observes the whole table ordered
 * by date, newest first.
 */
package de.belbenix.concert.setlists.database

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import de.belbenix.concert.setlists.model.Concert

@Dao
interface ConcertDAO {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(concert: Concert)

    @Delete
    fun delete(concert: Concert)

    @Query("SELECT * from concert_table WHERE setlistId = :setlistId LIMIT 1")
    fun getBySetlistId(setlistId: String):Concert?

    @Query("SELECT * from concert_table WHERE url = :url LIMIT 1")
    fun getByUrl(url: String):Concert?

    @Query("SELECT * FROM concert_table ORDER BY date DESC")
    fun getAll(): LiveData<List<Concert>>
}
