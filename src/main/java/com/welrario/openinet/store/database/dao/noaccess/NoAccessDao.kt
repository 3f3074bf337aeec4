/*
 * Declares the coroutine operations Room implements on no_access_table: listing all rows, finding
 * or deleting by domain, counting rows and upserting one entity.
 */
package com.welrario.openinet.store.database.dao.noaccess

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.welrario.openinet.store.entity.NoAccessEntity

@Dao
interface NoAccessDao {
    @Query("SELECT * FROM no_access_table")
    suspend fun findAll(): List<NoAccessEntity>

    /**
     * Resolves to null when no row has this domain.
     */
    @Query("SELECT * FROM no_access_table WHERE domain = :domain")
    suspend fun findByDomain(domain: String): NoAccessEntity?

    @Query("DELETE FROM no_access_table WHERE domain = :domain")
    suspend fun deleteDomain(domain: String)

    /**
     * Counts all rows; an empty table gives 0.
     */
    @Query("SELECT COUNT(*) FROM no_access_table")
    suspend fun getCounts(): Int

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entity: NoAccessEntity)
}
