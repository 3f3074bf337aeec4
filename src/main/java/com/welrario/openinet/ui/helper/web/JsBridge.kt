package com.welrario.openinet.ui.helper.web

import android.webkit.JavascriptInterface
import com.welrario.openinet.ui.main.MainActivity
import com.welrario.openinet.util.incognitoMode

/**
 * What the browser's own pages (home, settings) ask of the app, as window.ob.
 */
class JsBridge(val activity: MainActivity) {

    companion object {
        const val NAME = "ob"
    }

    /* The download page: pause, go on with, or delete a download (-1: all of them). */
    @JavascriptInterface
    fun pauseDownload(id: Int) {
        activity.runOnUiThread { activity.fileDownloadHelper?.pauseTask(id) }
    }

    @JavascriptInterface
    fun resumeDownload(id: Int) {
        activity.runOnUiThread {
            activity.fileDownloadHelper?.run { downloadRepository.getTaskById(id)?.let { downloadTask(it) } }
        }
    }

    @JavascriptInterface
    fun deleteDownload(id: Int) {
        activity.runOnUiThread { activity.fileDownloadHelper?.deleteTask(id) }
    }

    /* The download page's apps: the list as JSON, queue one, open it, delete it (its download stops). */
    @JavascriptInterface
    fun getAppDownloadList(): String = activity.appDownloadHelper?.getDownloadFileList() ?: "[]"

    @JavascriptInterface
    fun downloadApp(url: String, packageName: String, appVersion: String, appName: String, type: Int) {
        activity.runOnUiThread { activity.appDownloadHelper?.downloadFile(url, packageName, appVersion, appName, type) }
    }

    @JavascriptInterface
    fun openApp(packageName: String) {
        activity.runOnUiThread { activity.appDownloadHelper?.openApp(packageName) }
    }

    @JavascriptInterface
    fun deleteApp(packageName: String) {
        activity.runOnUiThread { activity.appDownloadHelper?.deleteTaskCancelTask(packageName) }
    }

    /* The settings page's incognito switch: switching closes every tab. */
    @JavascriptInterface
    fun setIncognitoMode(enable: Boolean) {
        activity.runOnUiThread { incognitoMode.set(enable) }
    }
}
