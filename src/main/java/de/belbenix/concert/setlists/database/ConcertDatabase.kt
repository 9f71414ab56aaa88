/*
 * Holds one Room database file named "concerts" with a single Concert table, shared by the whole
 * process. getInstance builds it lazily while holding a lock on the companion object and reuses
 * the volatile INSTANCE afterwards. Because of fallbackToDestructiveMigration, raising the version
 * without a migration drops and rebuilds the table, losing the stored concerts.
 */
package de.belbenix.concert.setlists.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import de.belbenix.concert.setlists.model.Concert

@Database(entities = [Concert::class], version = 1, exportSchema = false)
abstract class ConcertDatabase : RoomDatabase() {

    abstract val concertDAO: ConcertDAO

    companion object {

        @Volatile
        private var INSTANCE: ConcertDatabase? = null

        fun getInstance(context: Context): ConcertDatabase {
            synchronized(this) {
                var instance = INSTANCE

                if (instance == null) {
                    instance = Room.databaseBuilder(
                            context.applicationContext,
                            ConcertDatabase::class.java,
                            "concerts"
                    )
                            .fallbackToDestructiveMigration()
                            .build()
                    INSTANCE = instance
                }
                return instance
            }
        }
    }
}
