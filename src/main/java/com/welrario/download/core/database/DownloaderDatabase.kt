/*
 * Room database with two entity tables and their DAOs, kept as one cached instance per process.
 * getAppDatabase first makes sure the database folder exists under the app's external files
 * directory, then returns the cached instance or builds it with the database file inside that
 * folder.
 */
package com.welrario.download.core.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.welrario.download.core.model.DownloaderData
import com.welrario.download.core.model.InstalledApplicationEntity
import java.io.File

@Database(entities = [DownloaderData::class, InstalledApplicationEntity::class], version = 2)
abstract class DownloaderDatabase : RoomDatabase() {
    abstract fun downloaderDao(): DownloaderDao
    abstract fun installedApplicationDao(): InstalledApplicationDao

    companion object {
        /**
         * Cached instance, read and written only inside the synchronized getAppDatabase.
         */
        private var INSTANCE: DownloaderDatabase? = null

        /**
         * 获取数据库实例
         * @param context Context
         * @return DownloaderDatabase
         */
        @Synchronized
        fun getAppDatabase(context: Context): DownloaderDatabase {
            // This runs on every call, even when an instance already exists; mkdir creates only
            // the last folder, so the database file below gets a parent folder.
            val mFilePath = context.getExternalFilesDir(null).toString() + File.separator + "database"
            val mFile = File(mFilePath)
            if (!mFile.exists()) {
                mFile.mkdir()
            }
            // 如果已经实例化，则直接返回
            return if (INSTANCE != null) {
                INSTANCE!!
            } else {
                // An absolute path makes Room open the file in this folder instead of its default
                // location. The application context keeps the instance from holding a
                // shorter-lived context.
                val dbPath =
                    context.getExternalFilesDir(null).toString() + File.separator + "database" + File.separator + "downloader_db"
                // Synchronized, so two threads calling this at the same time share one database.
                INSTANCE ?: Room.databaseBuilder(context.applicationContext, DownloaderDatabase::class.java, dbPath)
                    .build().apply { INSTANCE = this }
            }
        }
    }
}
