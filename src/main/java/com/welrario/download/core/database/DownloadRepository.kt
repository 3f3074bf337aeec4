/*
 * Gives callers a blocking API over DownloaderDao: every method runs its dao call inside
 * runBlocking on Dispatchers.IO, so the calling thread waits for the result. One shared repository
 * is created lazily through getInstance, which keeps the dao from the first call and ignores later
 * dao arguments. insertNewDownload combines two lookups, a delete and an insert to replace records
 * left by another version of a package.
 */
package com.welrario.download.core.database

import com.welrario.download.core.model.DownloaderData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

class DownloadRepository private constructor(val dao: DownloaderDao) {
    private val TAG: String = "DownloadRepository"

    companion object {
        @Volatile
        private var instance: DownloadRepository? = null

        fun getInstance(dao: DownloaderDao): DownloadRepository {
            // Double-checked locking: the volatile read skips the lock once the instance is set,
            // and the second check inside synchronized stops two threads from both constructing
            // it.
            return instance ?: synchronized(this) {
                instance ?: DownloadRepository(dao).also { instance = it }
            }
        }
    }

    fun getDownloadByUrl(url: String?) : DownloaderData? {
        // 使用 runBlocking 来执行同步操作
        return runBlocking(Dispatchers.IO) {
            dao.getDownloadByUrl(url)
        }
    }
    /**
     * Both lookups run before the delete. Example: stored version 1 and item version 2 differ, so
     * the package's records are deleted, and since no version-2 record existed the item is
     * inserted. With no stored record at all, null differs from any version, so the delete still
     * runs.
     */
    fun insertNewDownload(item: DownloaderData) {
        runBlocking(Dispatchers.IO) {
            // 根据包名和版本号查询已存在的下载记录
            val existingDownload = dao.getDownloaderData(item.packageName, item.appVersion)
            // 查询已存在的下载包中 当前包的版本号
            val existingInstalled = dao.getDownloaderData(item.packageName)
            // 检查数据库中存储的版本号是否与新版本不同，如果是则删除该条数据
            if (existingInstalled?.appVersion != item.appVersion) {
                delete(item.packageName)
            }
            // 如果不存在相同包名和版本号的下载记录或者已存在的下载记录的状态为 4，则插入新的下载记录
            if (existingDownload == null || existingDownload.status == 4) {
                // A same-version record with status 4 gets the item inserted again, while any
                // other status leaves the stored record as it is.
                dao.insertNewDownload(item)
            }
        }
    }

    fun updateDownload(url: String?, status: Int, percent: Int, downloadedSize: Long, totalSize: Long) {
        runBlocking(Dispatchers.IO) {
            dao.updateDownload(url, status, percent, downloadedSize, totalSize)
        }
    }

    fun updatePath(url: String?, path: String) {
        runBlocking(Dispatchers.IO) {
            dao.updatePath(url, path)
        }
    }

    fun getDownloaderData(packageName: String?): DownloaderData? {
        return runBlocking(Dispatchers.IO) {
            dao.getDownloaderData(packageName)
        }
    }

    fun getAllDownloaderData(): List<DownloaderData> {
        return runBlocking(Dispatchers.IO) {
            dao.getAllDownloaderData()
        }
    }

    fun updateStatus(status: Int, packageName: String?) {
        runBlocking (Dispatchers.IO){
            dao.updateStatus(status, packageName)
        }
    }

    fun delete(packageName: String?) {
        runBlocking (Dispatchers.IO){
            dao.delete(packageName)
        }
    }

    fun resetInstallingAppToDownloadSuccess() {
        runBlocking (Dispatchers.IO){
            dao.resetInstallingAppToDownloadSuccess()
        }
    }
    fun getNextDownloadTask(status: Int) : DownloaderData? {
        return runBlocking (Dispatchers.IO){
            dao.getNextDownloadTask(status)
        }
    }

    fun queryInstalledApplications() : List<DownloaderData> {
        return runBlocking (Dispatchers.IO){
            dao.queryInstalledApplications()
        }
    }

    fun queryDownloadedApplications() : List<DownloaderData> {
        return runBlocking (Dispatchers.IO){
            dao.queryDownloadedApplications()
        }
    }
}
