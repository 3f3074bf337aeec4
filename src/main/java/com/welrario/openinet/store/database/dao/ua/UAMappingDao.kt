/*
 * Declares the Room access to ua_table: a replacing batch insert, lookups by domain and type or by
 * domain alone, and removal of rows whose from_config_file is 1.
 */
package com.welrario.openinet.store.database.dao.ua

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.welrario.openinet.store.entity.UAMappingEntity

@Dao
interface UAMappingDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entities: List<UAMappingEntity>)

    /**
     * When several rows match, only the first one returned is given back.
     */
    @Query("SELECT * FROM ua_table WHERE domain = :domain AND type = :type")
    suspend fun findByDomainAndType(domain: String, type: Int): UAMappingEntity?

    @Query("SELECT * FROM ua_table WHERE domain = :domain")
    suspend fun findEntitiesByDomain(domain: String): List<UAMappingEntity>

    @Query("DELETE FROM ua_table WHERE from_config_file = 1")
    suspend fun deleteFromConfigFile()
}
