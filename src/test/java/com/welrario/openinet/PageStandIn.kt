package com.welrario.openinet

import android.net.Uri
import android.webkit.WebView
import com.welrario.openinet.ui.main.MainActivity
import org.robolectric.Shadows.shadowOf

/**
 * Robolectric's WebView loads nothing: this plays the pages. For each tab whose web view shows a
 * new url it tells the app's clients what a page would: started, loaded, its title, finished; a
 * loaded url goes into the web view's history.
 */
object PageStandIn {
    private val shown = HashMap<WebView, String>()

    fun settle(activity: MainActivity) {
        // Iterates a copy, since the page callbacks may open or close tabs.
        activity.webTabs.toList().forEach { tab ->
            val view = tab.webView
            val url = view.url ?: return@forEach
            // Each url plays once per web view, until the view shows another; javascript: urls are
            // not pages.
            if (url.startsWith("javascript:") || shown[view] == url) return@forEach
            shown[view] = url
            val shadow = shadowOf(view)
            // Only a url given to loadUrl goes into the history.
            if (url == shadow.lastLoadedUrl) shadow.pushEntryToHistory(url)
            shadow.webViewClient.onPageStarted(view, url, null)
            shadow.webChromeClient?.onProgressChanged(view, 100)
            shadow.webChromeClient?.onReceivedTitle(view, "Page of " + (Uri.parse(url).host ?: url))
            shadow.webViewClient.onPageFinished(view, url)
        }
    }
}
