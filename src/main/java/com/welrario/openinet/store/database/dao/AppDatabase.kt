/*
 * Declares the Room database for seven entity tables at schema version 4, exposes a DAO for each,
 * and keeps one lazily built instance per process. getInstance hands out that shared instance, and
 * buildDatabase assembles it with three migrations that move an older file step by step to version
 * 4. It also adds a creation callback that enqueues a one-time background work request. Callers
 * should use getInstance, since each direct buildDatabase call creates a separate database object.
 */
package com.welrario.openinet.store.database.dao

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.welrario.dr.data.db.MPEventDao
import com.welrario.dr.data.OBEventItem
import com.welrario.openinet.store.database.dao.collect.CollectWebDao
import com.welrario.openinet.store.database.dao.history.HistoryDao
import com.welrario.openinet.store.database.dao.noaccess.NoAccessDao
import com.welrario.openinet.store.database.dao.scale.WebScaleDao
import com.welrario.openinet.store.database.dao.ua.UAMappingDao
import com.welrario.openinet.store.database.dao.ua.UserSelectUADao
import com.welrario.openinet.store.entity.CollectWebEntity
import com.welrario.openinet.store.entity.HistoryEntity
import com.welrario.openinet.store.entity.NoAccessEntity
import com.welrario.openinet.store.entity.UAMappingEntity
import com.welrario.openinet.store.entity.UserSelectUAEntity
import com.welrario.openinet.store.entity.WebScaleEntity
import com.welrario.openinet.store.worker.OBDatabaseWorker

@Database(
    entities = [CollectWebEntity::class, HistoryEntity::class, WebScaleEntity::class, NoAccessEntity::class, UAMappingEntity::class, UserSelectUAEntity::class, OBEventItem::class],
    version = 4,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {

    abstract val eventDao: MPEventDao
    abstract val collectWebDao: CollectWebDao
    abstract val historyDao: HistoryDao
    abstract val webScaleDao: WebScaleDao
    abstract val noAccessDao: NoAccessDao
    abstract fun getUAMappingDao(): UAMappingDao
    abstract val userSelectUADao: UserSelectUADao

    companion object {

        @Volatile
        private var instance: AppDatabase? = null

        fun getInstance(context: Context): AppDatabase {
            // The first read of the volatile field takes no lock, and the second check inside
            // synchronized stops two threads that both saw null from each building a database.
            return instance ?: synchronized(this) {
                instance ?: buildDatabase(context).also { instance = it }
            }
        }

        /**
         * Existing version 1 rows receive the column defaults, so they end up with fromConfigFile
         * 0 and coverable 1.
         */
        val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE ua_mapping_table ADD COLUMN fromConfigFile INTEGER default  0");
                database.execSQL("ALTER TABLE ua_mapping_table ADD COLUMN coverable INTEGER default 1");
            }
        }

        val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE collect_table ADD COLUMN inRecommendation INTEGER default  0");
                database.execSQL("ALTER TABLE collect_table ADD COLUMN imgUrl TEXT default  0");
                database.execSQL("ALTER TABLE collect_table ADD COLUMN weight INTEGER default  0");
            }
        }

        val MIGRATION_3_4 = object : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // After migrating, Room checks the resulting schema against the OBEventItem
                // entity, so this statement's columns and constraints must match that entity or
                // opening the database fails.
                database.execSQL("CREATE TABLE IF NOT EXISTS `OBEventItem` (`event_id` TEXT NOT NULL, `timestamp` TEXT NOT NULL, `seq` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `content` TEXT NOT NULL)")
            }
        }

        fun buildDatabase(context: Context): AppDatabase {
            return Room.databaseBuilder(context, AppDatabase::class.java, "DB_Ob_2_0.db")
                    .addCallback(object : RoomDatabase.Callback() {
                        // Room calls this only when the database file is first created, not when
                        // an existing file is upgraded by the migrations below, so upgraded
                        // installs never enqueue this work request.
                        override fun onCreate(db: SupportSQLiteDatabase) {
                            super.onCreate(db)
                            // If enqueueing fails, the exception is printed and swallowed, so
                            // database creation still completes.
                            try {
                                val request = OneTimeWorkRequest.Builder(
                                        OBDatabaseWorker::class.java
                                ).build()
                                WorkManager.getInstance(context).enqueue(request)
                            } catch (e: java.lang.Exception) {
                                e.printStackTrace()
                            }
                        }
                    })
                    .addMigrations(MIGRATION_1_2)
                    .addMigrations(MIGRATION_2_3)
                    .addMigrations(MIGRATION_3_4)
                    .build()
        }
    }
}
