package com.welrario.download.core

import java.io.File

/**
 * What an app download tells, on the main thread.
 */
interface OnDownloadListener {
    fun onStart()

    fun onPause()

    /**
     * Downloader never calls onResume.
     */
    fun onResume()

    fun onProgressUpdate(percent: Int, size: Long, totalSize: Long)

    fun onFailure(errMsg: String?)

    fun onCancel()

    fun onCompleted(file: File?)
}
