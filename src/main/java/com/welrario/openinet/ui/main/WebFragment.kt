/*
 * Builds one browser tab: the fragment inflates its container, creates a MyWebView and registers
 * it with the activity's TabHelper. It then either fills the slot of the tab being initialised or
 * appends a new tab, and refreshes the toolbar and tab counters. Afterwards it starts a pending
 * deeplink, bulletin or GDPR load. onDestroy unregisters the view's observer callback and tears
 * the WebView down.
 */
package com.welrario.openinet.ui.main

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.welrario.openinet.deeplink.DeepLink
import com.welrario.openinet.ui.helper.TabHelper
import com.welrario.openinet.ui.helper.ViewHelper
import com.welrario.openinet.ui.widget.MyDownloadListener
import com.welrario.openinet.ui.widget.MyWebView
import com.welrario.shortx.web.g.R

open class WebFragment : Fragment() {

    var webView: com.welrario.openinet.ui.widget.MyWebView? = null
    var contentView: FrameLayout? = null
    var overCoverView: View? = null
    lateinit var fragmentContent: FrameLayout

    @SuppressLint("SetJavaScriptEnabled")
    open override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflating with a null root means the layout's own root params are not applied against a
        // parent, and the cast requires that root to be a FrameLayout.
        val view =
            inflater.inflate(R.layout.fragment_web, null) as FrameLayout

        fragmentContent = view.findViewById(R.id.fragmentContent)

        contentView = view
        // Without an attached activity, no WebView or tab is created and only the empty container
        // is returned.
        if (null != activity) {
            webView = MyWebView(this.activity!!)
            // The cast throws ClassCastException if the fragment is hosted by any activity other
            // than MainActivity.
            val activity = this.activity as MainActivity
            webView!!.setDownloadListener(
                MyDownloadListener(
                    activity
                )
            )
            // Color 0 is fully transparent, so the fragment's background shows through until the
            // page draws.
            webView!!.setBackgroundColor(0)
            webView!!.resetBackground = true
            webView!!.id = R.id.mainWebView
            val tabHelper = activity.tabHelper


            if (null != tabHelper) {

                // When a tool tab is pending and the current tab is still initialising, the new
                // view fills that existing tab instead of adding one.
                val isInitializing = tabHelper.initToolWeb && activity.currentWebTabIsInit()
                if (isInitializing) {
                    tabHelper.initToolWeb = false
                    tabHelper.toolWebTab = tabHelper.addNewWebTab(
                        webView!!,
                        this,
                        view.findViewById(R.id.fragmentContent),
                        activity)

                    activity.currentWebTab = tabHelper.toolWebTab!!
                    // This replaces the entry at currentIndex, so the number of tabs does not
                    // change.
                    activity.webTabs[tabHelper.currentIndex] = tabHelper.toolWebTab!!

                } else {
                    // Otherwise the new tab is appended, which grows webTabs by one.
                    activity.currentWebTab = tabHelper.addNewWebTab(
                        webView!!,
                        this,
                        view.findViewById(R.id.fragmentContent),
                        activity
                    )
                    activity.webTabs.add(activity.currentWebTab!!)
                }

                activity.initPop()
                activity.bindLoadingIcon()
                activity.binding.toolbar.addDataChangeListener(webView!!)
                activity.binding.toolbar.updateTabNumbers()
                // This keeps a running peak, for example maxTab 3 with 4 tabs becomes 4 and is
                // also copied to the tracker when one exists.
                if (activity.maxTab < activity.webTabs.size) {
                    activity.maxTab = activity.webTabs.size
                    activity.tracker?.maxTab = activity.maxTab

                }
                activity.loadCurrentWebTabOk = true

                // A GDPR URL takes precedence over both the deeplink and the bulletin data.
                if (!TabHelper.isGDPRUrl()) {

                    if(DeepLink.loadDeeplinkTab != null){

                        DeepLink.loadDeeplinkTab?.invoke()

                    }else{
                        // Bulletin data is only requested while the splash screen is not visible.
                        if (!activity.binding.splashLayout.isShown) {
                            DeepLink.loadBulletinBoardData?.invoke()
                        }
                    }

                } else {
                    activity.tabHelper?.openGdprTab?.invoke()
                }

            }
        }

        return view
    }

    override fun onResume() {
        super.onResume()

    }

    override fun onDestroy() {
        // The map-change callback is removed first so the observer no longer references this
        // WebView.
        ViewHelper.urlStatusObserver.removeOnMapChangedCallback(webView?.mapChangeCallBack)
        val parent = webView?.parent
        // The WebView is detached from its parent before destroy() is called on it.
        if (parent != null) {
            (parent as ViewGroup).removeView(webView)
        }
        if (webView != null) {
            webView!!.stopLoading()
            webView!!.settings.javaScriptEnabled = false
            webView!!.clearHistory()
            webView!!.clearView()
            webView!!.removeAllViews()
            webView!!.destroy()
        }
        super.onDestroy()
    }

}
