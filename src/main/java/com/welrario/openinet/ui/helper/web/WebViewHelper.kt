package com.welrario.openinet.ui.helper.web

import android.webkit.WebView
import com.welrario.openinet.util.SpUtil

/**
 * Settings the tabs' web views share: the zoom level (an index into MySeekBar.scaleArrayInt, 5 is
 * 100 %), the device's maximum resolution and whether pages may open new windows.
 */
object WebViewHelper {
    var scale = 5
    var resolution = 0
    /**
     * Read once when the object loads. setOpenWindowEnable changes only the value in memory.
     */
    var openWindow = SpUtil.getInstance().getBoolean("isOpenWindowEnable", true)

    fun setMaximumResolution(resolution: Int) {
        this.resolution = resolution
    }

    fun setOpenWindowEnable(enable: Boolean) {
        openWindow = enable
    }

    /**
     * Enables JavaScript, DOM storage and a wide viewport. Multiple windows are supported, so a
     * page's window.open goes to the web view's WebChromeClient.
     */
    fun initSettings(webView: WebView) {
        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            useWideViewPort = true
            loadWithOverviewMode = true
            setSupportMultipleWindows(true)
            javaScriptCanOpenWindowsAutomatically = true
        }
    }
}
