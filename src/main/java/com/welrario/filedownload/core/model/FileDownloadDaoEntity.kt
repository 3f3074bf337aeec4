/*
 * Room row for one download. The constructor takes what the request knows, and the body fields
 * start at their pre-download values for later updates to change.
 */
package com.welrario.filedownload.core.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A file download: status 1 waiting, 2 downloading, 3 done, 4 failed, 5 paused; type 1 is an apk.
 */
@Entity(tableName = "file_download_table")
class FileDownloadDaoEntity(
    @ColumnInfo(name = "url") var url: String?,
    @ColumnInfo(name = "filename") var filename: String?,
    @ColumnInfo(name = "downloadTime") var downloadTime: String,
    @ColumnInfo(name = "type") var type: Int?,
    @ColumnInfo(name = "totalSize") var totalSize: Long
) {
    /**
     * Null until Room inserts the row and the database picks the key.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Int? = null
    var path: String? = null
    var status = 1
    var percent = 0
    var size = 0L
    var isDeleted = false
}
