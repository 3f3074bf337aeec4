/*
 * Wraps CollectWebDao in a process-wide singleton for collected web pages. Lookups run the DAO
 * call on the IO dispatcher and block until it returns, so code outside coroutines can use them.
 * Writes remain suspend functions and go straight to the DAO, with update and insert applying the
 * checks described below.
 */
package com.welrario.openinet.store.database.dao.collect

import android.text.TextUtils
import com.welrario.openinet.store.entity.CollectWebEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

class CollectRepository private constructor(val dao: CollectWebDao) {

    private val TAG = "CollectRepository"

    fun findAll(): List<CollectWebEntity> {
        // runBlocking holds the calling thread until the query finishes, so calling this from the
        // main thread stalls it for that long.
        return runBlocking(Dispatchers.IO) {
            dao.findAll()
        }
    }

    fun findByUrl(url: String): CollectWebEntity? {
        return runBlocking(Dispatchers.IO) {
            dao.findByUrl(url)
        }
    }

    fun findById(id: Int): CollectWebEntity? {
        return runBlocking(Dispatchers.IO) {
            dao.findById(id)
        }
    }

    suspend fun delete(url: String): Int {
        return dao.delete(url)
    }

    suspend fun delete(id: Int): Int {
        return dao.delete(id)
    }

    suspend fun update(entity: CollectWebEntity) {
        // TextUtils.isEmpty treats null as empty, so a title that is null, empty or only spaces
        // makes the update a silent no-op.
        if (TextUtils.isEmpty(entity.title?.trim())) {
            return
        }
        dao.update(entity)
    }

    /**
     * Returns false only when the limit is reached and the url is new. For example, with 20 rows a
     * new url gives false and nothing is written, while a url already stored still reaches
     * dao.insert.
     */
    suspend fun insert(entity: CollectWebEntity): Boolean {
        var success = true
        val count = dao.getCounts()
        val oldUrl = dao.findByUrl(entity.url)
        // At most 20 collected pages; an already collected url may still be replaced
        if (count >= 20 && oldUrl == null) {
            success = false
        } else {
            dao.insert(entity)
        }
        return success
    }

    suspend fun getRecommendationList(): List<CollectWebEntity> {
        return dao.getRecommendationList(true)
    }

    suspend fun removeRecommendation(url: String) {
        dao.removeRecommendation(url, false)
    }

    suspend fun delete() {
        dao.delete()
    }

    companion object {
        @Volatile private var instance: CollectRepository? = null

        fun getInstance(dao: CollectWebDao) =
            instance ?: synchronized(this) {
                instance ?: CollectRepository(dao).also { instance = it }
            }
    }
}
