/*
 * Provides the Room database file "favorite_artist" that holds Artist rows, built lazily once per
 * process by getInstance and reached through favoriteDAO.
 */
package de.belbenix.concert.setlists.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import de.belbenix.concert.setlists.model.Artist

@Database(entities = [Artist::class], version = 1, exportSchema = false)
abstract class FavoriteDatabase : RoomDatabase() {

    abstract val favoriteDAO: FavoriteDatabaseDAO

    companion object {

        @Volatile
        private var INSTANCE: FavoriteDatabase? = null

        fun getInstance(context: Context): FavoriteDatabase {
            synchronized(this) {
                var instance = INSTANCE

                if (instance == null) {
                    // Built from the application context, so the cached instance keeps no
                    // reference to the calling Activity. A version bump without a migration wipes
                    // the stored favorites because of the destructive fallback.
                    instance = Room.databaseBuilder(
                            context.applicationContext,
                            FavoriteDatabase::class.java,
                            "favorite_artist"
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
