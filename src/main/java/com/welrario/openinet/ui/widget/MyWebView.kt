/*
 * A WebView with URL ad blocking, an error overlay and per-instance state. Each constructor
 * creates the ad blocker, draws a random webId and applies the default user agent. Both loadUrl
 * overloads skip the load when ad blocking is on and the URL is intercepted. Even then, they still
 * log the load event and invoke onLoadUrl, which reload also invokes. The error overlay is
 * inflated once and then added to or removed from the parent FrameLayout; its attachment is what
 * isErrorViewShow reports.
 */
package com.welrario.openinet.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.databinding.ObservableMap
import com.bumptech.glide.Glide
import com.welrario.adblock.MetaXAdblock
import com.welrario.cache.MetaXMMCache
import com.welrario.dr.EventManager
import com.welrario.dr.data.MPEvents
import com.welrario.openinet.store.database.dao.ua.helper.UAHelper
import com.welrario.openinet.ui.helper.web.OBWebChromeClient
import com.welrario.openinet.util.DEFAULT_UA_TYPE
import com.welrario.shortx.web.g.R

class MyWebView : WebView {

    var resetBackground = false

    var myChromeClient: OBWebChromeClient? = null

    var adBlock: MetaXAdblock

    /**
     * Read on every access, so changing the ad-block setting affects the next loadUrl without
     * rebuilding the view.
     */
    val isNeedAdblock: Boolean get() = MetaXMMCache.isAdblockUse()
    var adCount = 0

    var showCreateWindowTip = false

    var onLoadUrl: (() -> Unit)? = null

    var mapChangeCallBack: ObservableMap.OnMapChangedCallback<ObservableMap<String, Int>, String, Int>? = null

    var is404Url = false

    val errorUrlMap: HashMap<String, Int> = hashMapOf()

    val TAG = "MyWebView"

    var errorCode = 0
    var uaKeep = false

    constructor(context: Context) : super(context) {
        adBlock = MetaXAdblock(context)
        // The id falls in 0..999999 and is drawn at random, so two views can get the same value.
        webId = (Math.random() * 1000000).toInt()
        settings.userAgentString = UAHelper.getUADetail(DEFAULT_UA_TYPE)
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        adBlock = MetaXAdblock(context)
        webId = (Math.random() * 1000000).toInt()
        settings.userAgentString = UAHelper.getUADetail(DEFAULT_UA_TYPE)
    }

    constructor(context: Context, attributeSet: AttributeSet, i: Int) : super(
        context, attributeSet, i
    ) {
        adBlock = MetaXAdblock(context)
        webId = (Math.random() * 1000000).toInt()
        settings.userAgentString = UAHelper.getUADetail(DEFAULT_UA_TYPE)

    }


    /**
     * Property initializers run before each constructor body, so the random webId set there
     * replaces this 0.
     */
    var webId = 0
    var parentId = 0

  /**
   * The parent must be a FrameLayout or the cast throws. The parent check keeps the overlay from
   * being added twice.
   */
  fun showErrorHtml() {
      initErrorView()
      if (errorView?.parent == null) {
          val parent = this.parent as FrameLayout
          parent.addView(errorView)
      }
  }

    /**
     * Inflates only on the first call; later calls reuse the same view and keep its loaded image.
     */
    fun initErrorView() {
        if (errorView == null) {
            errorView = View.inflate(context, R.layout.ob_error_layout, null)
            errorView?.let {
                it.layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
                )
            }
            errorView?.let {
                val imageView = it.findViewById<ImageView>(R.id.img)
                imageView?.let { view ->
                    Glide.with(context).load(R.mipmap.error_404).into(view)
                }
            }

        }
    }

    /**
     * Removes the overlay only if it is attached, keeping the view for the next showErrorHtml.
     */
    fun closeErrorView() {
        if (errorView?.parent != null) {
            val parent = this.parent as FrameLayout
            parent.removeView(errorView)
        }
    }

    fun isErrorViewShow(): Boolean =
        errorView?.parent != null

    var errorView: View? = null

    override fun onCreateInputConnection(info: EditorInfo?): InputConnection? {
        return super.onCreateInputConnection(info)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return super.onKeyDown(keyCode, event)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return super.onTouchEvent(event)
    }


    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        return super.dispatchKeyEvent(event)
    }

    override fun dispatchGenericMotionEvent(ev: MotionEvent?): Boolean {
        return super.dispatchGenericMotionEvent(ev)
    }

    override fun reload() {
        super.reload()
        // Runs after the reload request, the same hook that loadUrl calls.
        onLoadUrl?.invoke()
    }


    override fun loadUrl(url: String) {
        if (isNeedAdblock && adBlock.isInterceptUrl(url)) {
            // Blocked URLs are not loaded
        } else{
            super.loadUrl(url)
        }
        // A blocked URL is still logged and still fires onLoadUrl.
        EventManager.onEventWithMainUrl(context, MPEvents.WebView_LoadUrl,url)
        onLoadUrl?.invoke()
    }

    override fun loadUrl(url: String, additionalHttpHeaders:  Map<String, String> ) {
        if (isNeedAdblock && adBlock.isInterceptUrl(url)) {
            // Blocked URLs are not loaded
        } else super.loadUrl(url, additionalHttpHeaders)
        // As in the other overload, a blocked URL is still logged and still fires onLoadUrl.
        EventManager.onEventWithMainUrl(context, MPEvents.WebView_LoadUrl,url)
        onLoadUrl?.invoke()
    }

}
