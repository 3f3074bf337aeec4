/*
 * The DAOs and the database singleton for tv_media.db. Metadata rows point at their collection
 * through collectionMId, but no foreign key joins the two tables, so deleting a collection leaves
 * its metadata in place. Both insert methods replace rows that share an mId, and getInstance
 * builds the database once per process.
 */
package com.welrario.openinet.recommend.model

import android.content.Context
import androidx.room.Dao
import androidx.room.Database
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Room
import androidx.room.RoomDatabase

@Dao
interface TvMediaMetadataDao {
    /**
     * Every metadata row, in no declared order.
     */
    @Query("SELECT * FROM metadata")
    fun findAll(): List<TvMediaMetadata>

    /**
     * Rows whose collectionMId equals the given collection mId; an empty list when there are none.
     */
    @Query("SELECT * FROM metadata WHERE collectionMId = :collectionMId")
    fun findByCollection(collectionMId: String): List<TvMediaMetadata>

    /**
     * Null when no row has that mId.
     */
    @Query("SELECT * FROM metadata WHERE mId = :mId")
    fun findById(mId: String): TvMediaMetadata?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg metadata: TvMediaMetadata)

    /**
     * Deletes by the entity's primary key.
     */
    @Delete
    fun delete(metadata: TvMediaMetadata)
}

@Dao
interface TvMediaCollectionDao {
    @Query("SELECT * FROM collections")
    fun findAll(): List<TvMediaCollection>

    /**
     * Any number of collections in one call, each replacing a stored row with the same mId.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg collections: TvMediaCollection)

    @Delete
    fun delete(collection: TvMediaCollection)
}

/**
 * The recommendation feed as last synced: collections and their programs.
 */
@Database(entities = [TvMediaCollection::class, TvMediaMetadata::class], version = 1, exportSchema = false)
abstract class TvMediaDatabase : RoomDatabase() {
    /**
     * Room supplies both DAO instances through the concrete database class.
     */
    abstract fun metadata(): TvMediaMetadataDao
    abstract fun collections(): TvMediaCollectionDao

    companion object {
        @Volatile
        private var instance: TvMediaDatabase? = null

        /**
         * Double-checked locking on the companion with a volatile field, so one database is built
         * per process; the application context keeps no Activity alive.
         */
        fun getInstance(context: Context): TvMediaDatabase {
            return instance ?: synchronized(this) {
                instance ?: Room.databaseBuilder(context.applicationContext, TvMediaDatabase::class.java, "tv_media.db")
                    .build().also { instance = it }
            }
        }
    }
}
