package com.welrario.openinet.store.entity

import androidx.databinding.ObservableField
import androidx.databinding.ObservableInt
import com.welrario.openinet.ui.widget.MyWebView

/**
 * One browser tab: its web view and what the page shows, url, title and load progress.
 */
class WebTab(val webView: MyWebView, var isToolTab: Boolean = false) {
    val url = ObservableField<String>()
    val title = ObservableField<String>()
    /**
     * The load progress: the chrome client sets it and every page start resets it to 0.
     */
    val process = ObservableInt()
}
