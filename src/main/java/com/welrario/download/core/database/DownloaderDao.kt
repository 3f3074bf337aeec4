/*
 * Room queries over download_table: lookups by url or package name, progress and path updates
 * keyed by url, status changes and deletes keyed by package name, and status-based queue queries.
 * Each function is suspend, so it must be called from a coroutine.
 */
package com.welrario.download.core.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.welrario.download.core.model.DownloaderData

/**
 * download_table. Status: 1 queued, 2 downloading, 3 downloaded, 4 failed, 5 paused, 6 installing,
 * 7 installed.
 */
@Dao
interface DownloaderDao {
    /**
     * Gives null when no row matches; a null url matches no row, since "= NULL" is never true in
     * SQL.
     */
    @Query("select * from download_table where url = :url")
    suspend fun getDownloadByUrl(url: String?): DownloaderData?

    @Query("select * from download_table where packageName = :packageName and appVersion = :appVersion")
    suspend fun getDownloaderData(packageName: String?, appVersion: String?): DownloaderData?

    @Query("select * from download_table where packageName = :packageName limit 1")
    suspend fun getDownloaderData(packageName: String?): DownloaderData?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertNewDownload(item: DownloaderData)

    /**
     * Changes only these four columns; a url with no row changes nothing.
     */
    @Query("update download_table set status = :status, percent = :percent, size = :size, totalSize = :totalSize where url = :url")
    suspend fun updateDownload(url: String?, status: Int, percent: Int, size: Long, totalSize: Long)

    @Query("update download_table set path = :path where url = :url")
    suspend fun updatePath(url: String?, path: String)

    @Query("select * from download_table")
    suspend fun getAllDownloaderData(): List<DownloaderData>

    /**
     * Changes every row of the package, whatever its appVersion.
     */
    @Query("update download_table set status = :status where packageName = :packageName")
    suspend fun updateStatus(status: Int, packageName: String?)

    @Query("delete from download_table where packageName = :packageName")
    suspend fun delete(packageName: String?)

    /**
     * Turns every installing row (6) back into a downloaded row (3).
     */
    @Query("update download_table set status = 3 where status = 6")
    suspend fun resetInstallingAppToDownloadSuccess()

    /**
     * Gives the row with this status whose downloadTime sorts first, or null when there is none.
     */
    @Query("select * from download_table where status = :status order by downloadTime limit 1")
    suspend fun getNextDownloadTask(status: Int): DownloaderData?

    @Query("select * from download_table where status = 7")
    suspend fun queryInstalledApplications(): List<DownloaderData>

    @Query("select * from download_table where status = 3")
    suspend fun queryDownloadedApplications(): List<DownloaderData>

    /**
     * Gives the rows that are downloading, paused or installed.
     */
    @Query("select * from download_table where status in (2, 5, 7)")
    suspend fun getTask2or5or7(): List<DownloaderData?>?
}
