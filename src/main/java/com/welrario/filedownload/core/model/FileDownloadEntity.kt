package com.welrario.filedownload.core.model

/**
 * A download the user asked for, posted on the "download_task" bus; type 1 is an app (apk).
 */
data class FileDownloadEntity(
    val url: String?,
    val fileName: String?,
    val time: String,
    val type: Int?,
    val contentLength: Long
)
