package com.welrario.openinet.ui.helper

import android.view.ViewGroup
import android.widget.FrameLayout
import com.welrario.cache.MetaXMMCache
import com.welrario.openinet.control.tabMaxCount
import com.welrario.openinet.store.entity.WebTab
import com.welrario.openinet.ui.helper.web.JsBridge
import com.welrario.openinet.ui.helper.web.OBWebChromeClient
import com.welrario.openinet.ui.helper.web.OBWebViewClient
import com.welrario.openinet.ui.helper.web.WebViewHelper
import com.welrario.openinet.ui.main.MainActivity
import com.welrario.openinet.ui.main.WebFragment
import com.welrario.openinet.ui.widget.MyWebView
import com.welrario.openinet.ui.widget.dialog.AddTabAdapter
import com.welrario.shortx.web.g.R

/**
 * The tabs: one WebFragment each in the content frame, the shown one is the current tab.
 */
class TabHelper(val activity: MainActivity) {

    var initToolWeb = false
    var toolWebTab: WebTab? = null
    var openGdprTab: (() -> Unit)? = null
    private val fragments = HashMap<WebTab, WebFragment>()

    // the slot a tool tab takes while its fragment starts
    private var toolSlot = -1

    /**
     * While a tool tab's fragment starts, the slot it replaces stands in for the activity's index.
     */
    val currentIndex: Int
        get() = if (toolSlot >= 0) toolSlot else activity.currentIndex()

    /**
     * A missing or non-numeric LimitSwitch or LimitSelect counts as 0. So no switch means no GDPR
     * page, and no select value counts as no consent.
     */
    companion object {
        /* The policy in force limits tracking, no consent is given, and it names the GDPR page. */
        fun isGDPRUrl(): Boolean = MetaXMMCache.policyData?.limitPolicy?.let {
            (it["LimitSwitch"]?.toDoubleOrNull() ?: 0.0) > 0 && (it["LimitSelect"]?.toDoubleOrNull() ?: 0.0) < 1 &&
                !it["LimitUrl"].isNullOrEmpty()
        } ?: false
    }

    /**
     * The GDPR page: the first call has the next WebFragment take the current tab's slot as the
     * tool tab; that fragment calls again, and its tab loads the policy's LimitUrl.
     */
    fun openGdpr() {
        val tool = toolWebTab
        if (tool == null) {
            initToolWeb = true
            // The fragment swap is posted to run after this call. Without a handler nothing is
            // swapped, but initToolWeb stays true.
            activity.handler?.post {
                // Set before commitNow, so currentIndex gives the replaced slot while the new
                // fragment starts.
                toolSlot = currentIndex
                val transaction = activity.supportFragmentManager.beginTransaction()
                // The current tab's fragment is removed and the new one added in the same commit.
                fragments.remove(activity.currentWebTab)?.let { transaction.remove(it) }
                transaction.add(R.id.content, WebFragment()).commitNow()
                // Reset only after commitNow, which runs the new fragment's start before it
                // returns.
                toolSlot = -1
            }
        } else if (tool == activity.currentWebTab) {
            tool.isToolTab = true
            // Without a LimitUrl this returns without loading, but the tab stays marked as the
            // tool tab.
            tool.webView.loadUrl(MetaXMMCache.policyData?.limitPolicy?.get("LimitUrl") ?: return)
        }
    }

    /**
     * Puts the web view of a new fragment in its frame and makes it a tab.
     */
    fun addNewWebTab(webView: MyWebView, fragment: WebFragment, fragmentContent: FrameLayout, activity: MainActivity): WebTab {
        fragmentContent.addView(webView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        val tab = WebTab(webView)
        WebViewHelper.initSettings(webView)
        webView.webViewClient = OBWebViewClient(activity, tab)
        webView.myChromeClient = OBWebChromeClient(activity, tab)
        webView.webChromeClient = webView.myChromeClient
        webView.addJavascriptInterface(JsBridge(activity), JsBridge.NAME)
        fragments[tab] = fragment
        // The newest tab's fragment becomes the current one here, not in newTab.
        activity.currentFragment = fragment
        return tab
    }

    /**
     * Opens a tab and loads the url in it; false when all tabMaxCount tabs are open.
     */
    fun newTab(url: String?): Boolean {
        // The limit is checked before any fragment is added; callers take false as "no tab
        // opened".
        if (activity.webTabs.size >= tabMaxCount) return false
        val transaction = activity.supportFragmentManager.beginTransaction()
        // Every existing fragment is hidden, so only the new one shows.
        fragments.values.forEach { transaction.hide(it) }
        // commitNow runs the transaction at once, so the new fragment is started before the url is
        // loaded below.
        transaction.add(R.id.content, WebFragment()).commitNow()
        if (url == null) ViewHelper.loadHomeUrl(activity) else activity.currentWebView()?.loadUrl(url)
        return true
    }

    fun switchTab(index: Int) {
        // An index outside webTabs is ignored.
        val tab = activity.webTabs.getOrNull(index) ?: return
        val transaction = activity.supportFragmentManager.beginTransaction()
        fragments.forEach { (t, f) -> if (t == tab) transaction.show(f) else transaction.hide(f) }
        transaction.commitNow()
        activity.currentWebTab = tab
        // Assumes every tab in webTabs has a fragment in the map.
        activity.currentFragment = fragments[tab]!!
        activity.binding.toolbar.updateTabNumbers()
        activity.controlModeManager.updateControl()
    }

    /**
     * Closes the tab; when it was the current one, the tab beside it shows (showNearBy), and when
     * it was the last, a new home tab opens.
     */
    fun deleteTabShowNearByTab(index: Int, showNearBy: Boolean) {
        val tab = activity.webTabs.getOrNull(index) ?: return
        val wasCurrent = tab == activity.currentWebTab
        activity.webTabs.removeAt(index)
        fragments.remove(tab)?.let { activity.supportFragmentManager.beginTransaction().remove(it).commitNow() }
        if (activity.webTabs.isEmpty()) {
            // A new home tab, so webTabs never stays empty.
            newTab(null)
        } else if (wasCurrent && showNearBy) {
            // The tab that moved into the removed index shows, or the new last one. Closing index
            // 3 of 4 leaves 3 tabs, and min(3, 2) shows index 2.
            switchTab(minOf(index, activity.webTabs.size - 1))
        }
        activity.binding.toolbar.updateTabNumbers()
    }

    /**
     * Closes every tab and opens one home tab.
     */
    fun deleteAllFragment() {
        val transaction = activity.supportFragmentManager.beginTransaction()
        fragments.values.forEach { transaction.remove(it) }
        transaction.commitNow()
        // Cleared only after the commit, so newTab adds into an empty map.
        fragments.clear()
        activity.webTabs.clear()
        newTab(null)
    }

    /**
     * A pick in the tab manager (adapter positions: a tab at 2 * its index, its delete cell after
     * it); returns the tab index to focus.
     */
    fun clickItem(type: Int, position: Int): Int {
        // Integer halving maps both cells of a tab to that tab: delete cell 5 gives tab 2. Any
        // unknown type closes tab 0.
        when (type) {
            AddTabAdapter.TYPE_TAB -> switchTab(position / 2)
            AddTabAdapter.TYPE_ADD_TAB -> newTab(null)
            AddTabAdapter.TYPE_DELETE -> deleteTabShowNearByTab(position / 2, true)
            else -> deleteTabShowNearByTab(0, true)
        }
        // Read after the action, so it is the index of the tab now shown.
        return currentIndex
    }
}
