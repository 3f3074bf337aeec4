/*
 * Shows a full-screen popup over the main activity with toolbar functions: user-agent, forbidden
 * list, settings, an ad-block switch, and a download entry in builds that have download. showPop
 * records the ad-block switch, redraws its icon, shows the popup at the bottom and puts the
 * activity's control mode into pop mode. Dismissing it fetches new ad-block rules if the switch
 * went on, and gives the toolbar back its focus unless an action has moved elsewhere. The download
 * icon's image follows an observable downloading flag from the activity's download helper and is
 * loaded with Glide.
 */
package com.welrario.openinet.ui.widget.pop

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.databinding.Observable
import com.bumptech.glide.Glide
import com.welrario.auth.http.Http
import com.welrario.cache.MetaXMMCache
import com.welrario.openinet.BuildConfig
import com.welrario.openinet.ui.helper.PopHelper
import com.welrario.openinet.ui.helper.ViewHelper
import com.welrario.openinet.ui.main.MainActivity
import com.welrario.openinet.util.ENTRY_TYPE_FUNTIONS
import com.welrario.openinet.util.OBUrl
import com.welrario.shortx.web.g.R
import me.jessyan.autosize.internal.CustomAdapt

class ToolbarFunctionsPop(var mainActivity: MainActivity) : PopupWindow(), CustomAdapt {
    val TAG = "ToolbarFunctionsPop"
    /**
     * Snapshot of the ad-block switch taken in showPop; the dismiss listener compares the live
     * value against it and then resets it to false.
     */
    var oldAdblockState = false //用于判断是否需要更新规则
    /**
     * Set to true by every showPop; each action that leaves the popup sets it to false before
     * calling dismiss, because the dismiss listener reads it to decide whether to restore the
     * toolbar.
     */
    private var showToolbar = true
    /**
     * Moves from 1 to 2 only once initdownloadIconListener finds a helper and a downloading flag;
     * while it stays 1, each showPop tries the setup again.
     */
    var status = 0 //0：无下载功能 1：有下载功能 2：下载状态已变化
    init {
        PopHelper.initPop(this)
        // Shared by the four function buttons: an ImageView zooms its parent container, so the
        // icon and its count text scale together, while buttons zoom themselves by 1.2.
        var onFocusListener = View.OnFocusChangeListener { v, hasFocus ->
            if (v is ImageView) {
                val parent = v.parent
                if (parent != null)
                    ViewHelper.zoomByFocus(hasFocus, parent as ViewGroup, 1.2F)
            } else {
                ViewHelper.zoomByFocus(hasFocus, v, 1.2F)
            }
        }
        // Build flag picks the layout; without download, status stays 0 and no download icon code
        // runs.
        if (BuildConfig.hasDownload) {
            status = 1
            contentView = LayoutInflater.from(mainActivity)
                    .inflate(R.layout.download_function_layout, null)
            contentView.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            )
            // Tapping this view closes the popup with showToolbar still true, so the toolbar is
            // shown and refocused.
            contentView.findViewById<View>(R.id.topView).setOnClickListener {
                this.dismiss()
            }
            contentView.findViewById<ImageView>(R.id.btnDownload).setOnClickListener {
                // PopupWindow.dismiss calls the dismiss listener, so the flag has to be cleared
                // first or the toolbar would take focus back from the web view.
                showToolbar = false
                this.dismiss()
                mainActivity.controlModeManager.setPopMode(false)
                val webView = mainActivity.currentWebView()
                webView?.let {
                    it.loadUrl(OBUrl.DOWNLOAD_URL(ViewHelper.getHeadParam(mainActivity)))
                    it.requestFocus()
                }
            }
            // First setup attempt; if the activity has no download helper yet, nothing is wired
            // here and showPop retries.
            initdownloadIconListener()
        } else {
            contentView = LayoutInflater.from(mainActivity)
                    .inflate(R.layout.no_download_function_layout, null)
            contentView.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
        // Example: the switch was off when shown and the user turned it on, so the values differ
        // and rules are fetched. Toggling twice leaves them equal and skips the fetch.
        this.setOnDismissListener {
            if (oldAdblockState != MetaXMMCache.isAdblockUse()) {
                updateAdblockRules()
            }
            oldAdblockState = false
            if (showToolbar) {
                mainActivity.binding.toolbar.showToolBar(false)
                mainActivity.binding.toolbar.functionsIconRequestFocus()
            }
        }
        //绑定事件
        val uaBtn = contentView.findViewById<Button>(R.id.btnFunctionsUA)
        val forbidBtn = contentView.findViewById<Button>(R.id.btnFunctionsForbidden)
        val settingBtn = contentView.findViewById<Button>(R.id.btnFunctionsSetting)
        val adblockIcon = contentView.findViewById<ImageView>(R.id.btnFunctionsAdblock)
        val adblockCountTxt = contentView.findViewById<TextView>(R.id.btnFunctionsAdblock_txt)
        //添加hover监听器
        var btns = arrayOf(uaBtn,forbidBtn,settingBtn,adblockIcon)
        // Hover listeners go on the same four views that get the focus zoom below.
        ViewHelper.addHoverListeners(*btns)
        uaBtn.setOnFocusChangeListener(onFocusListener)
        forbidBtn.setOnFocusChangeListener(onFocusListener)
        settingBtn.setOnFocusChangeListener(onFocusListener)
        adblockIcon.setOnFocusChangeListener(onFocusListener)

        // One listener for all four views, dispatched by view id; the first three follow the same
        // clear flag, dismiss, leave pop mode order as the download button.
        var onClickListener = View.OnClickListener {
            when (it?.id) {
                R.id.btnFunctionsUA -> {
                    showToolbar = false
                    this.dismiss()
                    mainActivity.controlModeManager.setPopMode(false)
                    mainActivity.binding.toolbar.showUA(ENTRY_TYPE_FUNTIONS)
                }
                R.id.btnFunctionsForbidden -> {
                    showToolbar = false
                    this.dismiss()
                    mainActivity.controlModeManager.setPopMode(false)
                    mainActivity.binding.toolbar.showForbid(ENTRY_TYPE_FUNTIONS)
                }
                R.id.btnFunctionsSetting -> {
                    showToolbar = false
                    this.dismiss()
                    mainActivity.controlModeManager.setPopMode(false)
                    val webview = mainActivity.currentWebView()
                    webview?.let {
                        it.loadUrl(OBUrl.SETTING_URL(ViewHelper.getHeadParam(mainActivity)))
                        it.requestFocus()
                    }
                    mainActivity.tracker?.sendLimitVarDuidEvent(null, "ToolbarEvent_GoSettings")
                }
                R.id.btnFunctionsAdblock -> {
                    // The switch is written to the cache at once and the icon redrawn while the
                    // popup stays open; fetching rules waits for the dismiss listener.
                    MetaXMMCache.setAdblockUse(!MetaXMMCache.isAdblockUse())
                    setAdblockState(adblockIcon, adblockCountTxt)
                }

            }
        }
        uaBtn.setOnClickListener(onClickListener)
        forbidBtn.setOnClickListener(onClickListener)
        settingBtn.setOnClickListener(onClickListener)
        adblockIcon.setOnClickListener(onClickListener)
    }

    /**
     * Fetches only when ad-block is on, so turning it off fetches nothing. The callback keeps the
     * cached rules when the response, its data or its domain list is null or empty.
     */
    fun updateAdblockRules() {
        if (MetaXMMCache.isAdblockUse()) {
            Http.getAdblockRules {
                it?.data?.let {
                    if (!it.domainList.isNullOrEmpty()) {
                        MetaXMMCache.adblockRules = it
                    }
                }
            }
        }
    }
    /**
     * Hides the whole icon container until rules are loaded; otherwise shows the open or closed
     * drawable and the current web view's ad count.
     */
    fun setAdblockState(adblockIcon:ImageView, adblockCountTxt:TextView) {
        if (MetaXMMCache.isAdblockLoaded()) {
            (adblockIcon.parent as ViewGroup).visibility = View.VISIBLE
            //强制刷新icon
            if (MetaXMMCache.isAdblockUse()) {
                var webview = mainActivity.currentWebView()
                // With no web view the count is 0 and the text is hidden; a count of 150 shows
                // "99+", and 42 shows "42".
                var count = webview?.adCount ?: 0
                if (count > 0) {
                    adblockCountTxt.visibility = View.VISIBLE
                    if (count > 99) adblockCountTxt.setText("99+")
                    else adblockCountTxt.setText(count.toString())
                } else {
                    adblockCountTxt.visibility = View.INVISIBLE
                }
                adblockIcon.setBackgroundResource(R.drawable.btn_functions_adblock_open)
            } else {
                adblockCountTxt.visibility = View.INVISIBLE
                adblockIcon.setBackgroundResource(R.drawable.btn_functions_adblock_close)
            }
        } else {
            (adblockIcon.parent as ViewGroup).visibility = View.GONE
        }
    }

    /**
     * 下载功能图标焦点变化处理
     */
    fun setDownloadIconFocusBg(isDownloading: Boolean) {
        // Replaces the icon's focus listener so focus both zooms the icon and swaps its image. The
        // downloading value is captured at call time, so it must be called again whenever the flag
        // changes.
        val iconView = contentView.findViewById<ImageView>(R.id.btnDownload)
        iconView.setOnFocusChangeListener { v, hasFocus ->
            ViewHelper.zoomByFocus(hasFocus, v, 1.2F)
            setDownloadIconBg(iconView, hasFocus, isDownloading)
        }

    }

    fun initdownloadIconListener() {
        // Either missing value returns early and leaves status at 1.
        val fileDownloadHelper = mainActivity.fileDownloadHelper ?: return
        val isDownloading = fileDownloadHelper.isDownloading() ?: return
        val iconView = contentView.findViewById<ImageView>(R.id.btnDownload)

        // Setup runs on the UI thread, so status becomes 2 only after this block has run.
        mainActivity.runOnUiThread {
            setDownloadIconBg(iconView, iconView.isFocused, isDownloading.get())
            //设置焦点改变事件
            setDownloadIconFocusBg(isDownloading.get())
            // The flag can change on any thread, so each change is posted back to the UI thread
            // before the icon is redrawn and its focus listener rebuilt.
            isDownloading.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
                override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
                    //发送回调到主线程
                    mainActivity.runOnUiThread {
                        setDownloadIconBg(iconView, iconView.isFocused, isDownloading.get())
                        //设置焦点改变事件
                        setDownloadIconFocusBg(isDownloading.get())
                        status = 2
                    }
                }
            })
            // Set up once: later showings only redraw the icon.
            status = 2

            addDownloadHoverListener()
        }
    }

    fun addDownloadHoverListener() {
        val iconView = contentView.findViewById<ImageView>(R.id.btnDownload)
        // On hover enter, focus is requested; if the icon still has no focus, the focused image is
        // loaded anyway so the hover is visible.
        ViewHelper.addHoverListener(iconView, {
            iconView.requestFocus()
            if (!iconView.isFocused) {
                Glide.with(mainActivity)
                        .load(R.mipmap.download2_focus)
                        .into(iconView)
            }
        }, {
            // On hover exit, the downloading state is read fresh from the helper to choose the
            // unfocused image.
            val fileDownloadHelper = mainActivity.fileDownloadHelper
            var isDownloading = fileDownloadHelper?.isDownloading()
            if (isDownloading?.get()!!) {
                Glide.with(mainActivity)
                        .load(R.mipmap.downloading3_unfocus)
                        .into(iconView)
            } else {
                Glide.with(mainActivity)
                        .load(R.mipmap.download2_unfocus)
                        .into(iconView)
            }
        })
    }

    fun setDownloadIconBg(btn: ImageView, hasFocus: Boolean, isDownloading: Boolean) {
        // Glide refuses to start a load for a destroyed activity, so late callbacks from the flag
        // return here.
        if (mainActivity.isDestroyed) return
        // Focus always shows the same image; only the unfocused image depends on whether a
        // download is running.
        if (hasFocus) {
            Glide.with(mainActivity)
                    .load(R.mipmap.download2_focus)
                    .into(btn)
        } else {
            if (isDownloading) {
                Glide.with(mainActivity)
                        .load(R.mipmap.downloading3_unfocus)
                        .into(btn)
            } else {
                Glide.with(mainActivity)
                        .load(R.mipmap.download2_unfocus)
                        .into(btn)
            }
        }
    }

    /**
     * AutoSize adapts this popup to a 720dp design height, since isBaseOnWidth returns false.
     */
    override fun getSizeInDp(): Float = 720F

    override fun isBaseOnWidth(): Boolean = false

    /**
     * Order matters: the snapshot and flag are set before showing, so the dismiss listener sees
     * the values from this showing.
     */
    fun showPop() {
        showToolbar = true
        oldAdblockState = MetaXMMCache.isAdblockUse()
        val adblockIcon = contentView.findViewById<ImageView>(R.id.btnFunctionsAdblock)
        val adblockCountTxt = contentView.findViewById<TextView>(R.id.btnFunctionsAdblock_txt)
        // Refreshes the ad count, which may have changed since the last showing.
        setAdblockState(adblockIcon,adblockCountTxt)
        this.showAtLocation(mainActivity.window.decorView, Gravity.BOTTOM, -1, -1)
        // Pop mode is switched off again by each action that leaves the popup.
        mainActivity.controlModeManager.setPopMode(true)
        mainActivity.controlModeManager.hideMouse()
        // While status is still 1 the download icon listener has not been set up, so it is set
        // up on this show; at 2 the icon is just redrawn from the current state.
        if (status == 1) {
            initdownloadIconListener()
        } else if (status == 2) {
            val iconView = contentView.findViewById<ImageView>(R.id.btnDownload)
            val fileDownloadHelper = mainActivity.fileDownloadHelper
            // With no helper or no flag, the icon is drawn as not downloading.
            var isDownloading = fileDownloadHelper?.isDownloading()?.get() ?: false
            setDownloadIconBg(iconView, iconView.isFocused, isDownloading)
            addDownloadHoverListener()
        }
    }

    fun forbidIconRequestFocus() {
        // A view that is not focusable cannot take focus, so it is made focusable before the
        // request.
        contentView?.findViewById<Button>(R.id.btnFunctionsForbidden)?.isFocusable = true
        contentView?.findViewById<Button>(R.id.btnFunctionsForbidden)?.requestFocus()
    }

    fun uaIconRequestFocus() {
        // Same as above for the user-agent button.
        contentView?.findViewById<Button>(R.id.btnFunctionsUA)?.isFocusable = true
        contentView?.findViewById<Button>(R.id.btnFunctionsUA)?.requestFocus()
    }
}
