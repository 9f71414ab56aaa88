/*
 * Room queries for favorite artists: insert replaces an artist with the same primary key, get
 * returns null when no artistID matches, and getAll observes every artist in no set order.
 */
package de.belbenix.concert.setlists.database

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import de.belbenix.concert.setlists.model.Artist

@Dao
interface FavoriteDatabaseDAO {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(newFavorite: Artist)

    @Delete()
    fun delete(artist: Artist)

    @Query("SELECT * from favorite_artist where artistID = :key")
    fun get(key: String): Artist?

    @Query("SELECT * FROM favorite_artist ")
    fun getAll(): LiveData<List<Artist>>
}
