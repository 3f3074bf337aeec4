/*
 * Declares the bookmark-table queries as suspend functions, so each read or write is called from a
 * coroutine. The implementing class supplies the argument binding and the cursor-to-entity
 * mapping.
 */
package com.welrario.openinet.store.database.dao.collect

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.welrario.openinet.store.entity.CollectWebEntity

@Dao
interface CollectWebDao {
    @Query("SELECT * FROM collect_table")
    suspend fun findAll(): List<CollectWebEntity>

    /**
     * Returns null when no row has this url. If several rows share the url, only the first row the
     * query yields comes back.
     */
    @Query("SELECT * FROM collect_table WHERE url = :url")
    suspend fun findByUrl(url: String): CollectWebEntity?

    @Query("SELECT * FROM collect_table WHERE id = :id")
    suspend fun findById(id: Int): CollectWebEntity?

    @Query("DELETE FROM collect_table WHERE url = :url")
    suspend fun delete(url: String): Int

    @Query("DELETE FROM collect_table WHERE id = :id")
    suspend fun delete(id: Int): Int

    @Query("DELETE FROM collect_table")
    suspend fun delete()

    @Update
    suspend fun update(entity: CollectWebEntity)

    /**
     * With REPLACE, a row that clashes on a key or unique column is removed and this entity is
     * stored in its place, so the insert does not fail.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entity: CollectWebEntity)

    @Query("SELECT COUNT(*) FROM collect_table")
    suspend fun getCounts(): Int

    @Query("SELECT * FROM collect_table WHERE inRecommendation = :inRecommendation")
    suspend fun getRecommendationList(inRecommendation: Boolean): List<CollectWebEntity>

    /**
     * Writes the given flag to every row with this url, so passing true sets the flag and false
     * clears it; rows with other urls are untouched.
     */
    @Query("UPDATE collect_table SET inRecommendation = :inRecommendation WHERE url = :url")
    suspend fun removeRecommendation(url: String, inRecommendation: Boolean)
}
