/*
 * FileDownloader posts onStart, then repeated onProgressUpdate calls with speed in bytes per
 * second, then completion, pause, cancel or failure; fileExistError comes instead of onStart.
 */
package com.welrario.filedownload.core

import com.welrario.filedownload.core.model.FileDownloadDaoEntity

/**
 * What a file download tells, on the main thread.
 */
interface OnDownloadListener {
    fun onCancel()

    fun onStart()

    fun onPause(entity: FileDownloadDaoEntity)

    fun onProgressUpdate(entity: FileDownloadDaoEntity, speed: Long)

    fun onCompleted(entity: FileDownloadDaoEntity)

    fun onFailure(entity: FileDownloadDaoEntity, errMsg: String?)

    fun fileExistError(taskId: Int)
}
