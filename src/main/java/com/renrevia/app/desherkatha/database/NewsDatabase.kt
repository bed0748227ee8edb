/*
 * Room database of stored newspaper pages, reached through newsDao; the companion builds it once
 * and gives every caller the same object.
 */
package com.renrevia.app.desherkatha.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.renrevia.app.desherkatha.model.NewsPaperListDB

@Database(entities = [NewsPaperListDB::class], version = 1, exportSchema = false)
abstract class NewsDatabase : RoomDatabase() {

    abstract val newsDao: NewsDao

    companion object {
        @Volatile
        private var INSTANCE: NewsDatabase? = null

        /**
         * One database for the whole app, built on first use from the application context.
         */
        fun getInstance(context: Context?): NewsDatabase {
            synchronized(this) {
                // The context is read only while no instance exists, so a null context throws on
                // the first call but not on later ones.
                return INSTANCE ?: Room.databaseBuilder(
                    context!!.applicationContext,
                    NewsDatabase::class.java,
                    "news_paper_database"
                ).fallbackToDestructiveMigration().build().also { INSTANCE = it }
            }
        }
    }
}
