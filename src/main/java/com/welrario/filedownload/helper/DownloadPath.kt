package com.welrario.filedownload.helper

import android.os.Environment
import java.io.File

/**
 * The folder the browser's downloads go to, its own folder in Downloads.
 */
fun getDownloadPath(): String =
    File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "OpenInet").apply { mkdirs() }.path
