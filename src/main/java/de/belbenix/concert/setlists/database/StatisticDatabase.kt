/*
 * Holds the Room database file "statistic" with one Statistic table, shared by the whole process
 * through a lazily built, lock-guarded instance. A version change without a migration rebuilds the
 * table empty. The builder does not allow main-thread queries, so blocking DAO calls such as
 * getByDateDirect have to run on a background thread.
 */
package de.belbenix.concert.setlists.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import de.belbenix.concert.setlists.model.Statistic

@Database(entities = [Statistic::class], version = 1, exportSchema = false)
abstract class StatisticDatabase : RoomDatabase() {

    abstract val statisticDao: StatisticDAO

    companion object{

        @Volatile
        private var INSTANCE: StatisticDatabase? = null

        fun getInstance(context: Context): StatisticDatabase{
            synchronized(this){
                var instance = INSTANCE

                if(instance == null){
                    instance = Room.databaseBuilder(
                            context.applicationContext,
                            StatisticDatabase::class.java,
                            "statistic"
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
