package com.welrario.openinet.ui.helper.web

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.welrario.openinet.store.database.dao.ua.helper.UAHelper
import com.welrario.openinet.store.entity.HistoryEntity
import com.welrario.openinet.store.entity.WebTab
import com.welrario.openinet.ui.helper.ViewHelper
import com.welrario.openinet.ui.main.MainActivity
import com.welrario.openinet.ui.widget.MySeekBar
import com.welrario.openinet.ui.widget.MyWebView
import com.welrario.openinet.util.OBUrl
import java.io.ByteArrayInputStream

/**
 * The web view client of a tab: url into the tab, the user agent for the page, blocked sites
 * turned to the block page, history on finish, the page's stored zoom, and the error overlay or
 * the local home page when a page fails.
 */
class OBWebViewClient(val activity: MainActivity, val tab: WebTab) : WebViewClient() {

    private fun isCurrent() = tab == activity.currentWebTab

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        val url = request.url.toString()
        // Schemes other than http(s), file and about go to another app. When no app takes one, the
        // error is only printed, and the web view still doesn't load it.
        if (!url.startsWith("http") && !url.startsWith("file:") && !url.startsWith("about:")) {
            try {
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return true
        }
        return blocked(view, url)
    }

    /* A url of a blocked domain shows the block page instead. */
    private fun blocked(view: WebView, url: String): Boolean {
        // Without a repository nothing counts as blocked.
        if (activity.noAccessRepository?.isBlockUrl(url) != true) return false
        // The tab keeps the blocked url, and only the current tab shows the block view.
        view.stopLoading()
        tab.url.set(url)
        if (isCurrent()) activity.noAccessPop.showNoAccessView()
        return true
    }

    /*
     * While adblock is on, a request the rules intercept gets an empty answer and is counted; a
     * page that a frame of this page loads may bring the banner ad.
     */
    override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
        // Runs on a web view worker thread, so the UI work below is posted.
        val web = view as MyWebView
        // A blocked resource gets an empty body instead of the network answer.
        if (web.isNeedAdblock && web.adBlock.isInterceptUrl(request.url.toString())) {
            web.adCount++
            return WebResourceResponse("text/plain", "utf-8", ByteArrayInputStream(ByteArray(0)))
        }
        // Only subframe requests that accept HTML count. Main-frame pages reach mmaManager through
        // onPageStarted.
        if (!request.isForMainFrame && request.requestHeaders["Accept"]?.contains("text/html") == true) {
            activity.runOnUiThread { activity.mmaManager.onPageStarted(request.url.toString(), false) }
        }
        return null
    }

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        // Checked before the url is set.
        if (isCurrent()) activity.mmaManager.onPageStarted(url, true)
        tab.url.set(url)
        tab.process.set(0)
        (view as MyWebView).closeErrorView()
        // Checked again because a load started by loadUrl doesn't pass shouldOverrideUrlLoading.
        // Background tabs stop here: the block view, control mode and user agent only follow the
        // current tab.
        if (blocked(view, url) || !isCurrent()) return
        activity.noAccessPop.showAccessedWebView()
        activity.controlModeManager.judgeControlMode(url)
        UAHelper.handleUAbyBuildType(activity, url, view)
    }

    override fun onPageFinished(view: WebView, url: String) {
        tab.url.set(url)
        // Every finished page is saved, current tab or not, with the time in milliseconds as a
        // string.
        activity.historyRepository?.insertHistory(
            HistoryEntity(null, url, UAHelper.domain(url), System.currentTimeMillis().toString(), tab.title.get())
        )
        if (isCurrent()) {
            // Zoom index 5 applies when the url has none stored; the index picks the entry in
            // scaleArrayInt.
            WebViewHelper.scale = activity.webScaleRepository.findByUrl(url)?.scale ?: 5
            view.setInitialScale(MySeekBar.scaleArrayInt[WebViewHelper.scale])
        }
    }

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        // Failures of subresources leave the page as it is.
        if (!request.isForMainFrame) return
        val url = request.url.toString()
        // The first main-frame failure on a system page loads the home url. isHome404 stops it
        // from repeating.
        if (OBUrl.isSystemDoman(url) && !OBUrl.isHome404) {
            OBUrl.setHome404(true)
            view.loadUrl(ViewHelper.getHomeUrl(activity))
        } else {
            (view as MyWebView).errorCode = error.errorCode
            view.showErrorHtml()
        }
    }
}
