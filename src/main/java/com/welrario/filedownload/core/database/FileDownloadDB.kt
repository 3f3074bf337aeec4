/*
 * Room database holding file_download_table, opened once per process through getAppDatabase.
 */
package com.welrario.filedownload.core.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.welrario.filedownload.core.model.FileDownloadDaoEntity

@Database(entities = [FileDownloadDaoEntity::class], version = 1, exportSchema = false)
abstract class FileDownloadDB : RoomDatabase() {
    abstract fun downloaderDao(): FileDownloadDao

    companion object {
        @Volatile
        private var instance: FileDownloadDB? = null

        fun getAppDatabase(context: Context): FileDownloadDB {
            // Double-checked locking: the volatile read skips the lock once the database is built,
            // and the second check stops two threads from each building one. applicationContext
            // keeps the database from holding an Activity.
            return instance ?: synchronized(this) {
                instance ?: Room.databaseBuilder(context.applicationContext, FileDownloadDB::class.java, "file_download.db")
                    .build().also { instance = it }
            }
        }
    }
}
