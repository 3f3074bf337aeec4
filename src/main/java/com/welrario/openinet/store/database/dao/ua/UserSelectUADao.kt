/*
 * Declares the Room access to user_select_ua_table: a replacing insert, reads of all rows, of one
 * row per domain or of rows by collected flag, an update matched by id, a delete by domain, and a
 * trim to 500 rows.
 */
package com.welrario.openinet.store.database.dao.ua

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.welrario.openinet.store.entity.UserSelectUAEntity

@Dao
interface UserSelectUADao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entity: UserSelectUAEntity)

    @Query("SELECT * FROM user_select_ua_table")
    suspend fun findAll(): List<UserSelectUAEntity>

    @Query("SELECT * FROM user_select_ua_table WHERE domain = :domain")
    suspend fun findEntityByDomain(domain: String): UserSelectUAEntity?

    @Query("SELECT * FROM user_select_ua_table WHERE is_collected = :isCollected")
    suspend fun findEntitiesByIsCollect(isCollected: Boolean): List<UserSelectUAEntity>

    @Update
    suspend fun update(entities: List<UserSelectUAEntity>)

    @Query("DELETE FROM user_select_ua_table WHERE domain = :domain")
    suspend fun deleteByDomain(domain: String)

    /**
     * Rows outside the first 500 by descending timestamp are removed; with 500 rows or fewer,
     * nothing is deleted.
     */
    @Query("DELETE FROM user_select_ua_table WHERE id NOT IN (SELECT id FROM user_select_ua_table ORDER BY timestamp DESC LIMIT 500)")
    suspend fun deleteAfter500()
}
