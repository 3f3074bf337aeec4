/*
 * Wraps the download table's DAO so callers on any thread get results straight back. Each DAO call
 * runs inside runBlocking on the IO dispatcher and holds the calling thread until it finishes. The
 * one shared instance comes from getInstance, and the DAO passed on the first call is the one it
 * keeps.
 */
package com.welrario.filedownload.core.database

import com.welrario.filedownload.core.model.FileDownloadDaoEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

/**
 * The file downloads; each call returns when the database is done.
 */
class FileDownloadRepository private constructor(val dao: FileDownloadDao) {

    fun insertNewDownload(entity: FileDownloadDaoEntity) = runBlocking(Dispatchers.IO) { dao.insert(entity) }

    fun getTaskByTime(downloadTime: String): FileDownloadDaoEntity? = runBlocking(Dispatchers.IO) { dao.findByTime(downloadTime) }

    /* downloads cut off by the app's end are paused */
    fun updateStatus2To5() = runBlocking(Dispatchers.IO) { dao.updateStatus2To5() }

    /**
     * Hands the status code straight to the DAO, e.g. 1 to find a waiting download; a null return
     * means no row has that status.
     */
    fun getNextDownloadTask(status: Int): FileDownloadDaoEntity? = runBlocking(Dispatchers.IO) { dao.findFirstByStatus(status) }

    fun updateStatus(status: Int, id: Int) = runBlocking(Dispatchers.IO) { dao.updateStatus(status, id) }

    fun getTaskById(id: Int): FileDownloadDaoEntity? = runBlocking(Dispatchers.IO) { dao.findById(id) }

    fun queryFileName(name: String): FileDownloadDaoEntity? = runBlocking(Dispatchers.IO) { dao.findByFileName(name) }

    fun updateDownload(id: Int?, status: Int, percent: Int, size: Long, totalSize: Long) {
        // A null id, which a new FileDownloadDaoEntity carries until Room assigns one, returns at
        // once with no database call.
        id ?: return
        runBlocking(Dispatchers.IO) { dao.updateDownload(id, status, percent, size, totalSize) }
    }

    fun delete() = runBlocking(Dispatchers.IO) { dao.delete() }

    fun delete(id: Int) = runBlocking(Dispatchers.IO) { dao.delete(id) }

    companion object {
        @Volatile private var instance: FileDownloadRepository? = null

        fun getInstance(dao: FileDownloadDao) =
            instance ?: synchronized(this) {
                instance ?: FileDownloadRepository(dao).also { instance = it }
            }
    }
}
