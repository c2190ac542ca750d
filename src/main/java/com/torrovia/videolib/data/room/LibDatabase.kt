/*
 * Process-wide Room database holding downloads, folders, browsing history and bookmarks. It is
 * built lazily on first request from the application context, and every DAO getter draws on that
 * one shared instance.
 */
package com.torrovia.videolib.data.room

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.torrovia.video.MyApp

@Database(
    entities = [DownloadEntity::class, Folder::class, WebUrl::class, Bookmark::class],
    version = 1,
    exportSchema = false
)
abstract class LibDatabase : RoomDatabase() {
    abstract fun folderDao(): FolderDao
    abstract fun bookmarkDao(): BookmarkDao
    abstract fun webUrlDao(): WebUrlDao
    abstract fun downloadDao(): DownloadEntityDao

    companion object {
        @Volatile
        private var instance: LibDatabase? = null

        // 数据库文件在应用的 data 目录 (databases/lib_database)
        fun getDatabase(): LibDatabase {
            // The second null check inside synchronized stops two threads that both saw null from
            // building two databases.
            return instance ?: synchronized(this) {
                instance ?: Room.databaseBuilder(
                    MyApp.applicationContext(), LibDatabase::class.java, "lib_database"
                ).build().also { instance = it }
            }
        }
    }
}
