package com.welrario.openinet.ui.helper.web

import android.os.Message
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.welrario.openinet.store.entity.WebTab
import com.welrario.openinet.ui.main.MainActivity
import com.welrario.openinet.ui.widget.dialog.CreateWindowDialog

/**
 * The chrome client of a tab's web view: load progress and title go into the tab; a page that
 * opens a window gets a new tab, or the create-window tip while windows are switched off.
 */
class OBWebChromeClient(val activity: MainActivity, val tab: WebTab) : WebChromeClient() {

    override fun onProgressChanged(view: WebView, newProgress: Int) {
        tab.process.set(newProgress)
        // A background tab's progress is still stored, but only the current tab updates the
        // toolbar.
        if (tab == activity.currentWebTab) {
            activity.bindLoadingIcon()
            activity.binding.toolbar.checkWebViewLoad()
        }
    }

    override fun onReceivedTitle(view: WebView, title: String?) {
        tab.title.set(title)
    }

    override fun onCreateWindow(view: WebView, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message): Boolean {
        if (!WebViewHelper.openWindow) {
            CreateWindowDialog.show(activity) {}
            // false tells the web view no window was made; the tip's callback does nothing.
            return false
        }
        val tabHelper = activity.tabHelper ?: return false
        // At the tab limit no window opens.
        if (!tabHelper.newTab("about:blank")) return false
        (resultMsg.obj as WebView.WebViewTransport).webView = activity.currentWebView()
        resultMsg.sendToTarget()
        return true
    }
}
