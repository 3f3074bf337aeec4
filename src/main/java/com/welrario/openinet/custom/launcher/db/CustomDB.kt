/*
 * Room storage for the launcher's recommendations lives in custom.db. It has one auto-numbered
 * table, a DAO that reads every row, inserts by replace and clears the table, and one database
 * instance shared across the process.
 */
package com.welrario.openinet.custom.launcher.db

import android.content.Context
import androidx.room.Dao
import androidx.room.Database
import androidx.room.Entity
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.PrimaryKey
import androidx.room.Query
import androidx.room.Room
import androidx.room.RoomDatabase

/**
 * The launcher's recommendations: one row holds their JSON.
 */
@Entity(tableName = "custom_table")
class CustomRecommendedEntity(
    @PrimaryKey(autoGenerate = true) val id: Int? = null,
    val data: String
)

@Dao
interface CustomDao {
    /**
     * Returns every row in no declared order; an empty table gives an empty list.
     */
    @Query("SELECT * FROM custom_table")
    fun getData(): List<CustomRecommendedEntity>?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(entity: CustomRecommendedEntity)

    /**
     * Removes every row in one statement.
     */
    @Query("DELETE FROM custom_table")
    fun delete()
}

/**
 * Version 1 with no exported schema.
 */
@Database(entities = [CustomRecommendedEntity::class], version = 1, exportSchema = false)
abstract class CustomDB : RoomDatabase() {
    abstract val customDao: CustomDao

    companion object {
        /**
         * Volatile so a thread that skips the lock still sees a fully built database.
         */
        @Volatile
        private var instance: CustomDB? = null

        fun getInstance(context: Context): CustomDB {
            // Double-checked locking: the second null check inside the lock stops two first
            // callers from each building a database, and the application context keeps no Activity
            // alive.
            return instance ?: synchronized(this) {
                instance ?: Room.databaseBuilder(context.applicationContext, CustomDB::class.java, "custom.db")
                    .build().also { instance = it }
            }
        }
    }
}
