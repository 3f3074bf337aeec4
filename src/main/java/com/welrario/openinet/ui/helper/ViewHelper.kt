/*
 * Builds the parameter strings the app sends with its start page, UA and toolbar requests, sorts
 * URLs into home, system and privacy types, derives WebView user-agent strings, and attaches
 * hover, focus and scale-animation behaviour to views. The start-page path runs getHomeUrl →
 * getHeadParam → getEncryptUrlParam → getNoEncryptHeadParam → getParamStr →
 * generateUrlParamString. The plain string is cached in noEncryptHeadParam until bootType or
 * importBookMark is assigned; it is then encrypted, Base64-encoded and URL-encoded. All state sits
 * in the companion object and is shared process-wide. defaultUserAgent must be assigned before
 * getWebViewVersionName or updateWebViewVersion can yield anything, and the first Chrome version
 * found is cached in chromeVersion.
 */
package com.welrario.openinet.ui.helper

import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import android.util.ArrayMap
import android.util.Base64
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.ScaleAnimation
import android.webkit.WebSettings
import androidx.databinding.ObservableArrayMap
import com.welrario.cache.DeviceInfo
import com.welrario.openinet.custom.projectTag
import com.welrario.openinet.store.database.dao.ua.helper.UAHelper
import com.welrario.openinet.ui.main.MainActivity
import com.welrario.openinet.util.AES
import com.welrario.openinet.util.IF_NULL_ANDROID
import com.welrario.openinet.util.IF_NULL_PC
import com.welrario.openinet.util.OBUrl
import com.welrario.openinet.util.SpUtil
import kotlinx.coroutines.launch
import java.net.URLEncoder
import java.util.Locale
import kotlin.jvm.Volatile

class ViewHelper {
    companion object {
        val TAG = ViewHelper::class.java.simpleName

        /**
         * Shared map that every getParamStr call writes into and that nothing clears, so a key
         * written once, such as btp, stays in later results.
         */
        val urlParamMap = ArrayMap<String, Any?>()

        // 修改后清空已缓存的头部参数，下次重新生成
        var bootType = 1
            set(value) {
                // Any assignment, even of the same value, empties the cache, so the next
                // getNoEncryptHeadParam rebuilds the string with the new bt digits.
                noEncryptHeadParam = ""
                field = value
            }
        /**
         * The starting value 1 tells getParamStr to load the stored IMPORT_BOOKMARK value; its
         * setter clears the header cache just as bootType's does.
         */
        var importBookMark = 1
            set(value) {
                noEncryptHeadParam = ""
                field = value
            }

        var closeNoAccessView = false

        /** 是否全屏 */
        @Volatile
        var isInFullScreen = false

        //全屏要用的自定义view
        var mWVCustomeView: View? = null

        // 未加密的头部参数缓存
        var noEncryptHeadParam = ""


        /**
         * 获取更新UA的加密参数
         */
        fun getUAEncryptPostParam( mainActivity: MainActivity): String {
            // With a null tracker, du, ls and av become null, and generateUrlParamString writes
            // them as the text null.
            val duid = mainActivity.tracker?.duid
            val urlParamMap = ArrayMap<String, Any?>().apply {
                put("du", duid)
                put("pn", "Google")
                put("pt", projectTag)
                put("ls", mainActivity.tracker?.limitSelect)
                put("av",  mainActivity.tracker?.appVersion)
                put("cv", getWebViewVersionName())
                // Unlike the toolbar variant, a missing uaVersion is sent as -1 and is not stored.
                put("v", SpUtil.getInstance().getInt("uaVersion", -1))
            }
            val paramStr = generateUrlParamString(urlParamMap)
            // The !! throws if encrypt returns null, so a failed encryption surfaces as an
            // exception rather than an empty parameter.
            val postParam: ByteArray = AES().encrypt(paramStr)!!
            val encodeToByte = Base64.encode(postParam, Base64.DEFAULT)
            // Base64.DEFAULT breaks its output with newlines every 76 characters; removing them
            // leaves one unbroken token.
            return String(encodeToByte).replace("\n", "")

        }
        fun getToolbarEncryptPostParam( mainActivity: MainActivity): String {
            val duid = mainActivity.tracker?.duid
            val urlParamMap = ArrayMap<String, Any?>().apply {
                put("du", duid)
                put("pn", "Google")
                put("pt", projectTag)
                put("ls", mainActivity.tracker?.limitSelect)
                put("av",  mainActivity.tracker?.appVersion)
                put("cv", getWebViewVersionName())
                val spUtil = SpUtil.getInstance()
                // When v has never been stored, the first call writes 0, so later calls read 0
                // directly.
                var v = spUtil.getInt("v", -1)
                if (v == -1) {
                    v = 0
                    spUtil.saveData("v", v)
                }
                put("v", v)
            }
            val paramStr = generateUrlParamString(urlParamMap)
            val postParam: ByteArray = AES().encrypt(paramStr)!!
            val encodeToByte = Base64.encode(postParam, Base64.DEFAULT)
            return String(encodeToByte).replace("\n", "")
        }

        /**
         * 起始链接参数
         * @return
         */
        fun getEncryptUrlParam( mainActivity: MainActivity): String {
            // Passes debug=false, so this path carries btp only if an earlier debug call already
            // put it into the shared map.
            val noEncryptHeadParam = getNoEncryptHeadParam( mainActivity, false)
            //头部参数，参数用AES加密
            val postParam: ByteArray = AES().encrypt(noEncryptHeadParam)!!
            val encodeToByte = Base64.encode(postParam, Base64.DEFAULT)
            return String(encodeToByte).replace("\n", "")
        }

        fun getNoEncryptHeadParam( mainActivity: MainActivity,debug:Boolean): String {
            // The empty string marks the cache as not yet built; the bootType and importBookMark
            // setters reset it to force a rebuild.
            if (noEncryptHeadParam.isEmpty()){
                // getParamStr may assign importBookMark, whose setter clears this field during the
                // build; the assignment here comes afterwards, so the fresh string is still kept.
                noEncryptHeadParam = getParamStr(mainActivity,debug)
            }
            return noEncryptHeadParam
        }

        fun getParamStr(
            activity: MainActivity,
            debug: Boolean,
        ): String {
            // A value of 1 counts as not loaded. The stored IMPORT_BOOKMARK value (default 1) is
            // read, and while it stays 1 the read repeats on every rebuild.
            if (importBookMark == 1){
                importBookMark = SpUtil.getInstance().getInt("IMPORT_BOOKMARK",1)
            }
            urlParamMap["du"] = activity.tracker?.duid
            urlParamMap["av"] = activity.tracker?.appVersion
            urlParamMap["pn"] = "Google"
            urlParamMap["pt"] = projectTag
            urlParamMap["ls"] = activity.tracker?.limitSelect
            // Joins the two values as digits: bootType 1 with importBookMark 0 gives bt=10.
            urlParamMap["bt"] = "$bootType$importBookMark"
            if (debug) {
                urlParamMap["btp"] = "release"
            }
            urlParamMap["w"] = activity.tracker?.screenWidth
            urlParamMap["h"] = activity.tracker?.screenHeight
            urlParamMap["tm"] =
                DeviceInfo.getTotalMemory().toString()
            urlParamMap["lm"] = 600L

            urlParamMap["sv"] = Build.VERSION.SDK_INT
            urlParamMap["hw"] = Build.HARDWARE
            urlParamMap["b"] = Build.BRAND

            // ANDROID_ID is read by its key name and sent under "ifa", even though ifa_type says
            // "aaid".
            val ifa = Settings.Secure.getString(
                activity.contentResolver, "android_id"
            )
            urlParamMap["ifa"] = ifa
            urlParamMap["ifa_type"] = "aaid"
            urlParamMap["device_os"] = "android"
            // getDefaultUserAgent returns the system WebView default, unaffected by any UA later
            // set on individual WebViews.
            urlParamMap["ua"] = WebSettings.getDefaultUserAgent(activity)


            val paramStr = generateUrlParamString(urlParamMap)
            return paramStr
        }

        /**
         * Joins the entries as key=value pairs separated by & in the ArrayMap's iteration order,
         * writing each value with its string form. The final substring drops the trailing &, which
         * requires at least one entry: {a=1, b=x} gives a=1&b=x.
         */
        fun generateUrlParamString(map: ArrayMap<String, Any?>): String {
            val builder = StringBuilder()
            for ((key, value) in map) {
                builder.append(key).append("=").append(value).append("&")
            }
            return builder.substring(0, builder.length - 1)
        }

        /**
         * 获取起始链接head参数
         * @return
         */
        fun getHeadParam( mainActivity: MainActivity): String{
            // The Base64 text can contain +, / and =, which URLEncoder turns into %2B, %2F and %3D
            // so the token survives as one query value; since it is ASCII, GBK gives the same
            // bytes as UTF-8.
            val encodeHead = URLEncoder.encode(getEncryptUrlParam(mainActivity),"GBK")
            return "head=$encodeHead"
        }

        fun isSystemDomainUrl(url: String): Boolean {
            // The privacy-policy host counts as a system URL even when OBUrl does not classify it
            // as one.
            val isSystemUrl = OBUrl.isSystemDoman(url) || url.contains("policy.app-vendor.example")
            return isSystemUrl
        }


        // 根据url中的sysua参数返回0、1、2，不含sysua时返回-1
        fun UseUrlSetUA(url: String): Int {
            // The checks run in the order 1, 2, 0 and match substrings, so a URL holding both
            // sysua=2 and sysua=1 yields 1.
            return if (url.contains("sysua=1")) {
                1
            } else if (url.contains("sysua=2")) {
                2
            } else if (url.contains("sysua=0")) {
                0
            } else {
                -1
            }
        }


        /**
         * 是否为主页
         */
        fun isHomeUrl(urlStr: String?): Boolean {
            if (urlStr == null) {
                return false
            }
            if (urlStr.startsWith("file:///")) {
                return OBUrl.isLocalHomePage(urlStr)
            } else {
                // The query after the home address (OBUrl.baseUrl, which may hold its own "?") is
                // cut off, so parameters such as head do not affect the home check.
                val questionPos = urlStr.indexOf("?", if (urlStr.startsWith(OBUrl.baseUrl)) OBUrl.baseUrl.length else 0)
                if (questionPos != -1) {
                    val preUrlFirstPart = urlStr.substring(0, questionPos)
                    return OBUrl.isHome(preUrlFirstPart)
                } else {
                    return OBUrl.isHome(urlStr)
                }
            }
        }

        fun getCurrentWebTabUrl( mainActivity: MainActivity): String? {
            // The tab's url field can hold null before a page is set, which is why the result is
            // nullable.
            val currentWebTabUrl = mainActivity.getCurrentWebTab().url.get()
            return currentWebTabUrl
        }

        fun currentWebTabUrlIsDomainUrl( mainActivity: MainActivity): Boolean {
            val currentWebTabUrl = getCurrentWebTabUrl(mainActivity)
            // A null URL is tested as an empty string.
            val isInSyMab = isSystemDomainUrl(currentWebTabUrl?:"")
            return isInSyMab
        }
        /**
         * 是否为根url 主页
         */
        fun currentWebTabUrlIsMainUrl( mainActivity: MainActivity): Boolean {
            val currentWebTabUrl = getCurrentWebTabUrl(mainActivity)
            val isInSyMab = isHomeUrl(currentWebTabUrl)
            return isInSyMab
        }

        fun isSystemUrl(urlStr: String): Boolean {
            // Uses OBUrl.isSystemExcludeHome instead of isSystemDoman, while the privacy host
            // still counts as a system URL.
            val isSystemUrl = OBUrl.isSystemExcludeHome(urlStr) || urlStr.contains("policy.app-vendor.example")
            return isSystemUrl
        }

        /**
         * 判断是否为系统域名或隐私政策网址
         */
        fun isStartWithBaseSystemUrl(urlStr: String): Boolean {
            // Applies the same test as isSystemDomainUrl, written as an early return.
            urlStr.let {

                if (OBUrl.isSystemDoman(it) || it.contains("policy.app-vendor.example")) {
                    return true
                }
            }
            return false
        }

        fun isPrivacyUrl(urlStr: String): Boolean {
            return urlStr.contains("policy.app-vendor.example")
        }
        fun reloadWebview( mainActivity: MainActivity) {
            mainActivity.currentWebView()?.reload()
        }

        fun getMainUrl(webUrl: String): String {
            return webUrl.split('?')[0] ?: ""
        }

        // 更新起始链接信息 WebView Version
        fun updateWebViewVersion() {
            // Does nothing while no Chrome version can be parsed, leaving IF_NULL_ANDROID and
            // IF_NULL_PC untouched. Otherwise it uses the smart-TV rewrite of defaultUserAgent,
            // and falls back to a fixed TV UA built around cv when that rewrite returns null.
            ViewHelper.getWebViewVersionName()?.let { cv ->
                ViewHelper.getWebViewSmartTvUA()?.let { uaAndoid ->
                    IF_NULL_ANDROID = uaAndoid
                }?:run{
                    IF_NULL_ANDROID = "Mozilla/5.0 (Linux; Android 9; HiSmart" +
                            " 4K ATV4 Build/PTT1.181214.002; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/" +
                            "$cv TV Safari/537.36"
                }
                // The desktop UA reuses the same Chrome version, so the Android and PC strings
                // report the same engine version.
                IF_NULL_PC =
                    "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/${cv} Safari/537.36"
            }

        }

        fun getHomeUrl(context: MainActivity): String {
            return OBUrl.getSystemUrl("", getHeadParam(context))
        }

        fun loadHomeUrl( mainActivity: MainActivity) {
            // Runs in the activity's coroutine scope. The UA from UAHelper.getUADetail(1) is
            // applied before the home URL is built and the load is started.
            mainActivity.launch {
                mainActivity.setCurrentUA(UAHelper.getUADetail(1))
                val homeUrl = getHomeUrl(mainActivity)
                // Nothing loads when there is no current WebView.
                mainActivity.currentWebView()?.let {
                    it.loadUrl(homeUrl)
                }
            }
        }


        //获取当前webview版本
        var chromeVersion: String? = null

        fun getWebViewVersionName(): String? {

            if (chromeVersion == null && !TextUtils.isEmpty(defaultUserAgent)) {
                val header = "Chrome/"
                val tail = " "
                val pre = defaultUserAgent!!.indexOf(header)
                if (pre != -1) {
                    val start = pre + header.length
                    val rest = defaultUserAgent!!.subSequence(start, defaultUserAgent!!.length)
                    val last = rest.indexOf(tail)
                    if (last != -1) {
                        chromeVersion = rest.subSequence(0, last).toString()
                    }
                }
            }

            return chromeVersion
        }
        //通过替换ua设置smart tv模式
        var defaultUserAgent: String? = null
        /**
         * Rewrites defaultUserAgent so it reads as a TV browser, and returns it; a null UA stays
         * null. A UA without smart gets Smart-TV after the first ; that follows android, and then
         * the first mobile in any case (six letters) is cut. Example: "(Linux; Android 10; K) ...
         * Mobile Safari" becomes "(Linux; Android 10; Smart-TV K) ...  Safari". A later call finds
         * Smart and, unless mobile appeared twice, makes no further change.
         */
        fun getWebViewSmartTvUA(): String? {
            if (defaultUserAgent == null){
                return defaultUserAgent
            }
            var uaSmart = defaultUserAgent!!

            // 非智能电视设备,添加smart-tv字段
            if (!uaSmart.contains("smart", true)) {
                val li = uaSmart.indexOf("android", ignoreCase = true)
                val ai = uaSmart.indexOf(';', li)
                if (li != -1 && ai != -1) {
                    uaSmart = uaSmart.substring(0, ai+1) + " Smart-TV" + uaSmart.substring(ai+1)
                }
            }
            // 移动设备伪装成电视设备
            val ti = uaSmart.indexOf("mobile", ignoreCase = true)
            if (ti != -1){
                uaSmart = uaSmart.substring(0, ti) + uaSmart.substring(ti + 6)
            }
            // Writing the result back means getWebViewVersionName and every later caller see the
            // rewritten UA.
            defaultUserAgent = uaSmart
            return defaultUserAgent
        }

        /**
         * 监听hover事件
         *
         * @param v   输入参数
         * @param hasHover 是否hover
         */
        fun addHoverListener(v: View, hasHover: (Boolean) -> Unit) {
            // Returning false leaves the hover event unconsumed, so the view's own hover handling
            // still runs. A view holds one hover listener, so each overload replaces whatever was
            // set before.
            v.setOnHoverListener { view, event ->
                when (event.action) {
                    MotionEvent.ACTION_HOVER_ENTER -> hasHover(true)

                    MotionEvent.ACTION_HOVER_EXIT -> hasHover(false)
                }
                false
            }
        }

        fun addHoverListener(v: View, enter: () -> Unit, exit: () -> Unit) {
            v.setOnHoverListener { _, event ->
                when (event.action) {
                    MotionEvent.ACTION_HOVER_ENTER -> enter()
                    MotionEvent.ACTION_HOVER_EXIT -> exit()
                }
                false
            }
        }

        fun addHoverListener(v: View) {
            v.setOnHoverListener { view, event ->
                when (event.action) {
                    // Hovering moves focus, which lets focus-driven effects such as zoomByFocus
                    // react to a pointer; requestFocus only takes effect on focusable views.
                    MotionEvent.ACTION_HOVER_ENTER -> view.requestFocus()
                    MotionEvent.ACTION_HOVER_EXIT -> view.clearFocus()
                }
                false
            }
        }

        fun addHoverListeners(hasHover: (Boolean) -> Unit, vararg views: View) {
            for (v in views) {
                addHoverListener(v, hasHover)
            }
        }

        fun addHoverListeners(vararg views: View) {
            for (v in views) {
                addHoverListener(v)
            }
        }

        fun addItemViewHoverListeners(itemView: View, vararg views: View) {
            for (v in views) {
                // Hovering any of the given views focuses the shared itemView instead of the
                // hovered view itself.
                v.setOnHoverListener { view, event ->
                    when (event.action) {
                        MotionEvent.ACTION_HOVER_ENTER -> itemView.requestFocus()
                        MotionEvent.ACTION_HOVER_EXIT -> itemView.clearFocus()
                    }
                    false
                }
            }
        }

        fun addFocusListeners(listener: (Boolean) -> Unit, vararg views: View) {
            for (v in views) {
                // Replaces any existing focus listener on each view; the view argument is dropped,
                // so the callback cannot tell which view changed.
                v.setOnFocusChangeListener { view, hasFocus -> listener(hasFocus) }
            }
        }

        fun setOnClickListener(onclickListener: View.OnClickListener, vararg arg: View) {
            for (v in arg) {
                v.setOnClickListener(onclickListener)
            }
        }
        fun setFocus(listener: View.OnFocusChangeListener, vararg arg: View) {
            for (v in arg) {
                v.onFocusChangeListener = listener
            }
        }

        /**
         * 监听焦点事件，通过焦点控制动画
         *
         * @param scale 缩放大小
         */
        fun selectedScaleListener(scale: Float): View.OnFocusChangeListener {
            // A single listener can serve many views because it scales whichever view it receives.
            return View.OnFocusChangeListener { v, hasFocus -> zoomByFocus(hasFocus, v, scale) }
        }

        fun zoomByFocus(hasFocus: Boolean, v: View?) {
            // Uses a default scale of 1.2.
            zoomByFocus(hasFocus, v, 1.2f)
        }

        fun zoomByFocus(hasFocus: Boolean, v: View?, scale: Float) {
            if (hasFocus) {
                setViewZoomIn(v, scale)
            } else {
                setViewZoomOut(v, scale)
            }
        }

        fun setScaleFocusListener(scale: Float, vararg arg: View) {
            val listener: View.OnFocusChangeListener = selectedScaleListener(scale)
            for (v in arg) {
                v.onFocusChangeListener = listener
            }
        }

        fun setViewZoomIn(v: View?, scale: Float) {
            val animationSet = AnimationSet(true)
            // 从原大小放大到scale倍，以自身中心为缩放中心
            val scaleAnimation = ScaleAnimation(
                1.0f,
                scale,
                1.0f,
                scale,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f
            )
            val animationTime = 350
            scaleAnimation.duration = animationTime.toLong()
            scaleAnimation.fillAfter = true
            animationSet.addAnimation(scaleAnimation)
            animationSet.fillAfter = true
            // clearAnimation stops a running zoom first; with fillAfter set on both the animation
            // and the set, the view stays at scale after the 350 ms run.
            v?.clearAnimation()
            v?.startAnimation(animationSet)
        }

        fun setViewZoomOut(v: View?, scale: Float) {
            val animationSet = AnimationSet(true)
            // 从scale倍缩回原大小，以自身中心为缩放中心
            val scaleAnimation = ScaleAnimation(
                scale,
                1.0f,
                scale,
                1.0f,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f
            )
            val animationTime = 350
            scaleAnimation.duration = animationTime.toLong()
            scaleAnimation.fillAfter = true
            animationSet.addAnimation(scaleAnimation)
            animationSet.fillAfter = true
            // With fillAfter, the view ends the run at 1.0, its unscaled size.
            v?.clearAnimation()
            v?.startAnimation(animationSet)
        }

        fun getAppName(): String {
            val baseName = "1.0.8.0"
            // The literal has no _debug suffix, so it is returned unchanged.
            return if (baseName.endsWith("_debug")) {
                baseName.removeSuffix("_debug")
            } else {
                baseName
            }
        }

        /**
         * Data-binding map whose puts and removes notify any registered OnMapChangedCallback.
         */
        val urlStatusObserver: ObservableArrayMap<String, Int> = ObservableArrayMap()
    }
}
