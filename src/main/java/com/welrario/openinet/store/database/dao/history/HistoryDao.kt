/*
 * Declares the coroutine operations that Room implements on history_table: upserting an entity,
 * paged reads ordered by descending id, lookup by id, and deleting all rows, one id or every row
 * with a given url.
 */
package com.welrario.openinet.store.database.dao.history

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.welrario.openinet.store.entity.HistoryEntity

@Dao
interface HistoryDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entity: HistoryEntity)

    @Query("DELETE FROM history_table")
    suspend fun delete()

    /**
     * Paging skips offset rows in descending id order, then takes at most limit rows.
     */
    @Query("SELECT * FROM history_table ORDER BY id DESC LIMIT :limit OFFSET :offset")
    suspend fun findHistory(offset: Int, limit: Int): List<HistoryEntity>

    @Query("SELECT * FROM history_table WHERE id = :id")
    suspend fun findById(id: Int): HistoryEntity

    @Query("DELETE FROM history_table WHERE id = :id")
    suspend fun delete(id: Int): Int

    @Query("DELETE FROM history_table WHERE url = :url")
    suspend fun delete(url: String): Int
}
