/*
 * Gives one shared repository over a WebScaleDao: add removes the url's stored row before
 * inserting the new one, and findByUrl blocks its caller until the IO-dispatched lookup returns.
 */
package com.welrario.openinet.store.database.dao.scale

import com.welrario.openinet.store.entity.WebScaleEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

class WebScaleRepository private constructor(val dao: WebScaleDao) {

    /**
     * One zoom level per url: a new one replaces the stored one.
     */
    suspend fun add(entity: WebScaleEntity) {
        dao.delete(entity.url)
        dao.insert(entity)
    }

    suspend fun delete(url: String) {
        dao.delete(url)
    }

    fun findByUrl(url: String): WebScaleEntity? {
        return runBlocking(Dispatchers.IO) {
            dao.findByUrl(url)
        }
    }

    companion object {
        @Volatile private var instance: WebScaleRepository? = null

        fun getInstance(dao: WebScaleDao) =
            instance ?: synchronized(this) {
                // Checked again under the lock so that racing first callers build only one
                // instance; dao arguments passed after that are ignored.
                instance ?: WebScaleRepository(dao).also { instance = it }
            }
    }
}
