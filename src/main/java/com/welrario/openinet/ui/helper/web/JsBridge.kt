package com.welrario.openinet.ui.helper.web

import android.webkit.JavascriptInterface
import com.google.gson.Gson
import com.welrario.cache.MetaXMMCache
import com.welrario.openinet.api.JsContant
import com.welrario.openinet.store.database.dao.ua.helper.UAHelper
import com.welrario.openinet.ui.main.MainActivity
import com.welrario.openinet.util.Logger
import com.welrario.openinet.util.incognitoMode
import kotlinx.coroutines.runBlocking

/**
 * What the browser's own pages (home, settings, history, bookmarks, security) ask of the app, as window.ob.
 */
class JsBridge(val activity: MainActivity) {

    companion object {
        /**
         * The pages call the bridge by this name, so renaming it breaks every call they make.
         */
        const val NAME = "ob"
    }

    /* The download page: pause, go on with, or delete a download (-1: all of them). */
    @JavascriptInterface
    fun pauseDownload(id: Int) {
        // Interface methods run on a WebView thread, not the main one, so work on views and
        // helpers is posted to the UI thread.
        activity.runOnUiThread { activity.fileDownloadHelper?.pauseTask(id) }
    }

    @JavascriptInterface
    fun resumeDownload(id: Int) {
        activity.runOnUiThread {
            // A task id the repository doesn't know is ignored.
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

    /* The account page: sign in with Google or with the page's own answer, sign out, the sync switches. */
    @JavascriptInterface
    fun signIn() {
        activity.runOnUiThread { activity.loginManager.signInNew(activity) }
    }

    @JavascriptInterface
    fun loginFromWeb(loginInfo: String) {
        activity.runOnUiThread { activity.loginManager.loginFromWeb(loginInfo) }
    }

    @JavascriptInterface
    fun signOut() {
        activity.runOnUiThread { activity.loginManager.signOut(activity) }
    }

    @JavascriptInterface
    fun setBookmarkSync(enable: Boolean) {
        activity.runOnUiThread {
            MetaXMMCache.isBookmarkEnable = enable
            activity.loginManager.uploadSwtichBookmark(enable)
        }
    }

    @JavascriptInterface
    fun setBlockSiteSync(enable: Boolean) {
        activity.runOnUiThread {
            MetaXMMCache.isBlockWebSiteEnable = enable
            activity.loginManager.uploadSwtichBlockSite(enable)
        }
    }

    /* The store page: buy a product for the signed-in user's order. */
    @JavascriptInterface
    fun requestOrder(pid: String, uid: String, orderNo: String) {
        activity.runOnUiThread {
            // The result is only logged; nothing here tells the page.
            activity.billingManager?.requestOrder(activity, pid, uid, orderNo) { Logger.i("JsBridge", "order $orderNo: ${it.msg}") }
        }
    }

    /* The page's own ad slot: start (0), hide (1) or stop (2) it. */
    @JavascriptInterface
    fun adAction(action: Int) {
        activity.runOnUiThread {
            // An action code with no matching entry is ignored.
            JsContant.JsAdAction.values().firstOrNull { it.code == action }?.let { activity.mmaManager.onJsAdAction(it) }
        }
    }

    /* A page's video ad: set it up, play it (the page hears back on window.sjkj), stop it. */
    @JavascriptInterface
    fun sjkjInit(appId: String, isDebug: Boolean, position: String, maxDur: Int, k1: String, k2: String, k3: String) {
        activity.runOnUiThread { activity.sjkjAd.init(appId, isDebug, position, maxDur, k1, k2, k3) }
    }

    @JavascriptInterface
    fun sjkjPlay() {
        activity.runOnUiThread { activity.sjkjAd.play() }
    }

    @JavascriptInterface
    fun sjkjEndPlay() {
        activity.runOnUiThread { activity.sjkjAd.endPlay() }
    }

    /* The history page: a page of visits as JSON (newest first), one visit, delete one, clear all. */
    @JavascriptInterface
    fun getHistoryList(offset: Int, limit: Int): String = Gson().toJson(activity.historyRepository?.queryHistory(offset, limit).orEmpty())

    @JavascriptInterface
    fun getHistory(id: Int): String = Gson().toJson(activity.historyRepository?.queryHistoryById(id))

    @JavascriptInterface
    fun deleteHistory(id: Int) {
        // Runs on the bridge thread, not posted to the UI thread.
        activity.historyRepository?.deleteById(id)
    }

    @JavascriptInterface
    fun deleteHistoryByUrl(url: String) {
        activity.historyRepository?.deleteByUrl(url)
    }

    @JavascriptInterface
    fun clearHistory() {
        activity.historyRepository?.clearHistory()
    }

    /* The bookmark page: the bookmarks and the recommended ones as JSON, one bookmark, rename, delete one or all, unrecommend. */
    @JavascriptInterface
    fun getBookmarkList(): String = Gson().toJson(activity.collectRepository.findAll())

    @JavascriptInterface
    fun getBookmark(id: Int): String = Gson().toJson(activity.collectRepository.findById(id))

    /**
     * runBlocking holds the bridge thread, and so the page's call, until the query returns.
     */
    @JavascriptInterface
    fun getRecommendationList(): String = Gson().toJson(runBlocking { activity.collectRepository.getRecommendationList() })

    @JavascriptInterface
    fun renameBookmark(id: Int, title: String) {
        // An unknown id does nothing. The title is set on the found entity, which is then saved.
        activity.collectRepository.findById(id)?.let { it.title = title; runBlocking { activity.collectRepository.update(it) } }
    }

    @JavascriptInterface
    fun deleteBookmark(id: Int) {
        runBlocking { activity.collectRepository.delete(id) }
    }

    @JavascriptInterface
    fun clearBookmarks() {
        runBlocking { activity.collectRepository.delete() }
    }

    @JavascriptInterface
    fun removeRecommendation(url: String) {
        runBlocking { activity.collectRepository.removeRecommendation(url) }
    }

    /* The security page: the blocked domains as JSON, unblock a domain or a url's domain. */
    @JavascriptInterface
    fun getBlockedSiteList(): String = Gson().toJson(activity.noAccessRepository?.querySiteBlockDomains().orEmpty())

    @JavascriptInterface
    fun unblockDomain(domain: String) {
        // Without a repository nothing is removed and the call returns at once.
        runBlocking { activity.noAccessRepository?.deleteSiteBlockDomain(domain) }
    }

    @JavascriptInterface
    fun unblockUrl(url: String) {
        runBlocking { activity.noAccessRepository?.deleteSiteBlockUrl(url) }
    }

    /* The general page: forget the user agents chosen for sites. */
    @JavascriptInterface
    fun clearUACollect() {
        runBlocking { UAHelper.deleteUACollect(activity) }
    }

    /* The settings page's incognito switch: switching closes every tab. */
    @JavascriptInterface
    fun setIncognitoMode(enable: Boolean) {
        activity.runOnUiThread { incognitoMode.set(enable) }
    }
}
