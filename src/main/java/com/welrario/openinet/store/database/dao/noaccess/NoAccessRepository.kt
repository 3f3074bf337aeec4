/*
 * Wraps a blocked-site data access object, running its lookups as blocking calls on the IO
 * dispatcher while deletes, inserts and counts stay suspend functions. URL methods first reduce
 * the URL to a domain with UAHelper, and inserts check the stored count first.
 */
package com.welrario.openinet.store.database.dao.noaccess

import com.welrario.openinet.store.database.dao.ua.helper.UAHelper
import com.welrario.openinet.store.entity.NoAccessEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

class NoAccessRepository private constructor(val dao: NoAccessDao) {

    companion object {
       @Volatile private var instance: NoAccessRepository? = null

        /**
         * The first dao passed is kept; later calls return the same instance and ignore their dao.
         */
        fun getInstance(dao: NoAccessDao) =
                instance ?: synchronized(this) {
                    instance ?: NoAccessRepository(dao).also { instance = it }
                }

    }

    fun querySiteBlockDomains(): List<NoAccessEntity> {
        return runBlocking(Dispatchers.IO) {
            dao.findAll()
        }
    }


    fun querySiteBlockDomain(domain: String): NoAccessEntity? {
        return runBlocking(Dispatchers.IO) {
            dao.findByDomain(domain)
        }
    }

    fun querySiteBlockUrl(url: String): NoAccessEntity? {
        return runBlocking(Dispatchers.IO) {
            // Any URL whose derived domain matches a stored entry is found.
            dao.findByDomain(UAHelper.domain(url))
        }
    }

    fun isBlockUrl(url: String): Boolean {
        // Returns true when an entry exists for the URL's domain.
        return runBlocking(Dispatchers.IO) {
            (querySiteBlockUrl(url) != null)
        }
    }


    suspend fun deleteSiteBlockDomain(domain: String) {
        dao.deleteDomain(domain)
    }

    suspend fun deleteSiteBlockUrl(url: String) {
        dao.deleteDomain(UAHelper.domain(url))
    }


    // Refuses the insert once 20 entries are stored.
    suspend fun insert(no: NoAccessEntity): Boolean {
        val count = dao.getCounts()
        // With 19 stored the insert goes ahead.
        if (count >= 20) return false
        dao.insert(no)
        return true
    }

    suspend fun getCounts(): Int {
        return dao.getCounts()
    }
}
