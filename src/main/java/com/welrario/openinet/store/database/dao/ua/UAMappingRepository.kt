package com.welrario.openinet.store.database.dao.ua

import com.welrario.openinet.store.entity.UAMappingEntity
import com.welrario.openinet.util.DEFAULT_UA_ANDROID
import com.welrario.openinet.util.DEFAULT_UA_IOS
import com.welrario.openinet.util.DEFAULT_UA_PC
import com.welrario.openinet.util.IF_NULL_ANDROID
import com.welrario.openinet.util.IF_NULL_PC
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

class UAMappingRepository private constructor(val dao: UAMappingDao) {

    /**
     * Writes each entity over the stored row of its domain and type, unless that row is not
     * coverable.
     */
    suspend fun insertCoverableEntities(entities: List<UAMappingEntity>) {
        // Each entity is looked up and written on its own, not in one transaction for the list.
        entities.forEach {
            val old = dao.findByDomainAndType(it.domain, it.uaType)
            if (old == null) {
                dao.insert(listOf(it))
            } else if (old.coverable != false) {
                // Reusing the old id makes REPLACE overwrite that row instead of adding a second
                // one for the same domain and type.
                dao.insert(listOf(it.copy(id = old.id)))
            }
        }
    }

    suspend fun insert(entities: List<UAMappingEntity>) {
        dao.insert(entities)
    }

    suspend fun clearDataFromConfigFile() {
        dao.deleteFromConfigFile()
    }

    /**
     * The user agents of the "default" domain, for types 0 (iOS), 1 (Android) and 2 (PC).
     */
    suspend fun initDefaultUADetail() {
        // With no row, iOS keeps its current value, while Android and PC take the IF_NULL
        // constants.
        DEFAULT_UA_IOS = dao.findByDomainAndType("default", 0)?.uaDetail ?: DEFAULT_UA_IOS
        DEFAULT_UA_ANDROID = dao.findByDomainAndType("default", 1)?.uaDetail ?: IF_NULL_ANDROID
        DEFAULT_UA_PC = dao.findByDomainAndType("default", 2)?.uaDetail ?: IF_NULL_PC
    }

    /**
     * The user agent of this type for the domain, else the one of the "default" domain.
     */
    fun getUADetail(type: Int, domain: String): String? {
        // Blocks the caller. Returns null when neither the domain nor "default" has a row of this
        // type.
        return runBlocking(Dispatchers.IO) {
            (dao.findByDomainAndType(domain, type) ?: dao.findByDomainAndType("default", type))?.uaDetail
        }
    }

    fun findEntitiesByDomain(domain: String): List<UAMappingEntity>? {
        return runBlocking(Dispatchers.IO) {
            dao.findEntitiesByDomain(domain)
        }
    }

    companion object {
        @Volatile private var instance: UAMappingRepository? = null

        fun getInstance(dao: UAMappingDao) =
            instance ?: synchronized(this) {
                instance ?: UAMappingRepository(dao).also { instance = it }
            }
    }
}
