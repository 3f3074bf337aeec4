/*
 * Declares the coroutine operations Room implements on scale_table, keyed by url: upserting an
 * entity, deleting by url and finding by url.
 */
package com.welrario.openinet.store.database.dao.scale

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.welrario.openinet.store.entity.WebScaleEntity

@Dao
interface WebScaleDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entity: WebScaleEntity)

    @Query("DELETE FROM scale_table WHERE url = :url")
    suspend fun delete(url: String)

    /**
     * Resolves to null when no row has this url.
     */
    @Query("SELECT * FROM scale_table WHERE url = :url")
    suspend fun findByUrl(url: String): WebScaleEntity?
}
