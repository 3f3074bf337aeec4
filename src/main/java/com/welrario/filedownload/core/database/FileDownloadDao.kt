/*
 * Room DAO over file_download_table. Each suspend function runs one SQL statement to insert, look
 * up, change the status or progress of, or delete download rows.
 */
package com.welrario.filedownload.core.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.welrario.filedownload.core.model.FileDownloadDaoEntity

@Dao
interface FileDownloadDao {
    /**
     * REPLACE means a row whose id already exists is deleted and the new one inserted, so
     * inserting an entity with a known id overwrites that row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entity: FileDownloadDaoEntity)

    /**
     * Matches the exact stored string and returns null when no row has it.
     */
    @Query("SELECT * FROM file_download_table WHERE downloadTime = :downloadTime")
    suspend fun findByTime(downloadTime: String): FileDownloadDaoEntity?

    @Query("UPDATE file_download_table SET status = 5 WHERE status = 2")
    suspend fun updateStatus2To5()

    /**
     * Returns the lowest id among rows with the given status, or null. For example, ids 3 and 7
     * with that status give row 3.
     */
    @Query("SELECT * FROM file_download_table WHERE status = :status ORDER BY id LIMIT 1")
    suspend fun findFirstByStatus(status: Int): FileDownloadDaoEntity?

    @Query("UPDATE file_download_table SET status = :status WHERE id = :id")
    suspend fun updateStatus(status: Int, id: Int)

    @Query("SELECT * FROM file_download_table WHERE id = :id")
    suspend fun findById(id: Int): FileDownloadDaoEntity?

    @Query("SELECT * FROM file_download_table WHERE filename = :filename")
    suspend fun findByFileName(filename: String): FileDownloadDaoEntity?

    @Query("UPDATE file_download_table SET status = :status, percent = :percent, size = :size, totalSize = :totalSize WHERE id = :id")
    suspend fun updateDownload(id: Int, status: Int, percent: Int, size: Long, totalSize: Long)

    /**
     * Without an id every row goes; the Int overload below removes only the row with that id.
     */
    @Query("DELETE FROM file_download_table")
    suspend fun delete()

    @Query("DELETE FROM file_download_table WHERE id = :id")
    suspend fun delete(id: Int)
}
