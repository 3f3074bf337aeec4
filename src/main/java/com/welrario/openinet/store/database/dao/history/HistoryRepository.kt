/*
 * Wraps a history DAO in one shared instance whose methods block the caller while each DAO call
 * runs on the IO dispatcher, then return its result directly. Inserts are skipped for system pages
 * and while incognito mode is on.
 */
package com.welrario.openinet.store.database.dao.history

import com.welrario.openinet.store.entity.HistoryEntity
import com.welrario.openinet.ui.helper.ViewHelper
import com.welrario.openinet.util.incognitoMode
import kotlinx.coroutines.Dispatchers.IO
import kotlinx.coroutines.runBlocking

class HistoryRepository private constructor(val dao: HistoryDao) {

    private val TAG = "HistoryRepository"

    fun insertHistory(entity: HistoryEntity) {
        runBlocking(IO) {
            // Internal system pages are never recorded
            if(ViewHelper.isStartWithBaseSystemUrl(entity.url)) {
                return@runBlocking
            }

            // The incognito flag is read at each insert, so toggling it affects only later calls.
            if(!incognitoMode.get()) {
                dao.insert(entity)
            }
        }
    }

    fun clearHistory() = runBlocking(IO) { dao.delete() }

    fun queryHistory(offset: Int, limit: Int): List<HistoryEntity> = runBlocking(IO) { dao.findHistory(offset, limit) }

    fun queryHistoryById(id: Int): HistoryEntity = runBlocking(IO) { dao.findById(id) }

    fun deleteById(id: Int): Int = runBlocking(IO) { dao.delete(id) }

    fun deleteByUrl(url: String): Int = runBlocking(IO) { dao.delete(url) }



    companion object {
        @Volatile private var instance: HistoryRepository? = null

        fun getInstance(dao: HistoryDao): HistoryRepository =
            instance ?: synchronized(this) {
                instance ?: HistoryRepository(dao).also { instance = it }
            }
    }
}
