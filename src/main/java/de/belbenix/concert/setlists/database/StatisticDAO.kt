/*
 * Room access to statistic_table, whose rows are replaced as a whole set rather than updated one
 * by one, with date-pattern queries in an observable form and a blocking form.
 */
package de.belbenix.concert.setlists.database

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import de.belbenix.concert.setlists.model.Statistic

@Dao
interface StatisticDAO {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(statistic: Statistic)

    @Query("DELETE from statistic_table")
    fun deleteAll()

    /**
     * Room runs this default method in one transaction, so observers see either the old rows or
     * the full new list. If an insert throws, the delete is rolled back as well.
     */
    @Transaction
    fun insertAndDeleteInTransaction(statistics: List<Statistic>) {
        // Anything inside this method runs in a single transaction.
        deleteAll()
        statistics.forEach { insert(it) }
    }

    /**
     * likeMonthDay is used as a SQL LIKE pattern, so the caller has to supply any % wildcards;
     * without them only exact concertDate values match.
     */
    @Query("SELECT * from statistic_table where concertDate like :likeMonthDay ORDER BY date DESC")
    fun getByDate(likeMonthDay:String): LiveData<List<Statistic>>

    @Query("SELECT * from statistic_table where concertDate like :likeMonthDay ORDER BY date DESC")
    fun getByDateDirect(likeMonthDay:String): List<Statistic>
    @Query("SELECT * FROM statistic_table ORDER BY date DESC")
    fun getAll(): LiveData<List<Statistic>>
}
