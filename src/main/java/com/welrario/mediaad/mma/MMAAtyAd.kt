/*
 * Runs one video ad slot inside an activity. It checks the cached ad policy, builds an AdRequest
 * whose server URL has its =KEY= placeholders filled from params, asks AdLoader for an ad and
 * passes the returned URL to an MMAPlayer. Two PostDelay timers guard the flow: the server timer
 * runs from request to response, and the resource timer runs from player start to the player's
 * adStart callback; if either runs out, closeAd is called. The spinner and base layout appear only
 * for the WEB_2 slot. Closing reports the reason through EventManager and the onClose callback.
 */
package com.welrario.mediaad.mma

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import com.quanebex.ad.request.AdLoader
import com.quanebex.ad.request.AdRequest
import com.welrario.cache.MetaXMMCache
import com.welrario.dr.EventManager
import com.welrario.dr.data.MPEvents
import com.welrario.mediaad.AdState
import com.welrario.mediaad.AdsAndroidId
import com.welrario.mediaad.PostDelay
import com.welrario.mediaad.http.api.MetaXAdPolicyDataItem
import com.welrario.openinet.ui.helper.ViewHelper
import com.welrario.shortx.web.g.R
import com.welrario.socket.MetaXAtyProxy
import java.net.URLEncoder
import java.util.LinkedList
import java.util.Random

class MMAAtyAd(val ctx: Context, val data: MMAInfo): MetaXAtyProxy {
    var mmaPlayer : MMAPlayer? = null
    var onClose : ((state: AdState)->Unit)? = null
    /**
     * Looked up when the object is built, so ctx must be an Activity whose content holds
     * web_mma_loading; any other Context fails the cast.
     */
    private val videoBaseLoading : FrameLayout = (ctx as Activity).findViewById(R.id.web_mma_loading)
    var videoBaseLayout : FrameLayout? = null
        private set
    /**
     * Spins the loading view one full turn per second and repeats until hideBaseViewIfNeed pauses
     * it.
     */
    private val rotationAnimator : ObjectAnimator = ObjectAnimator.ofFloat(videoBaseLoading, "rotation", 0f, 360f)
        .apply {
            duration = 1000
            repeatCount = ObjectAnimator.INFINITE
            repeatMode = ObjectAnimator.RESTART
        }
    var onAdLandLink : ((link: String)->Unit)? = null
    var getRequestCode : (()->Long)? = null
    var adReaquest : AdRequest? = null
    var adServerPost : PostDelay? = null
    val adServerUrlAry = LinkedList<String>()
    var adResourcePost : PostDelay? = null
    var adPolicy : MetaXAdPolicyDataItem? = null
    // Placeholder values substituted into the ad server URL template
    val params = mutableMapOf(
        "=APPID=" to "com.welrario.shortx.web.g",
        "=APPNAME=" to "OpenBrowser",
        "=APPDOMAIN=" to URLEncoder.encode("app-vendor.example", "utf-8"),
        "=BUNDLE=" to "com.welrario.shortx.web.g",
        "=STOREURL=" to URLEncoder.encode("https://play.google.com/store/apps/details?id=com.welrario.openinet.pre", "utf-8"),
        "=IFA=" to this.data.duid,
        "=IFA_TYPE=" to "aaid",
        "=DEVICE_OS=" to "Android",
        "=LANG=" to this.data.lang,
        "=PROTOCOLS=" to "2,3,5,6,7,8",
        "=UA=" to URLEncoder.encode(this.data.ua, "utf-8"),
        "=W=" to "",
        "=H=" to "",
        "=MIN_AD_DURATION=" to "5",
        "=MAX_AD_DURATION=" to "30",
        "=GDPR=" to "1",
        "=GDPR_CONSENT=" to this.data.gdprUserSelect,
        "=SECURE=" to "0",
        "=DNT=" to "1",
        "=SSAI=" to "0",
        "=AD_TYPE=" to "video",
        "=REWARDED=" to "0",
        "=S2S=" to "0",
        "=CB=" to java.lang.Math.abs(Random().nextInt()).toString()
    )
    fun onAdPolicyFinish(ctx: Context, adState: AdState)
    {
        MetaXMMCache.getAdPolicyById(data.adId)?.let {
            // A missing policy closes the ad just like a policy that says not to show it; a slot that
            // plays by itself (boot) starts when the policy allows it.
            if (!with(MetaXMMCache) { it.isNeedShowAd() }) {
                closeAd(ctx, AdState.AdAbordByPolicy)
            } else if (data.isAutoPlay) {
                // prepareForAd reads the policy again and repeats the isNeedShowAd check before
                // requesting.
                prepareForAd()
            }
        } ?: closeAd(ctx, AdState.AdAbordByPolicy)
    }

    fun onPageStarted(url: String?, isMainFrame: Boolean) {
        if (url == null)
            return
        adPolicy = MetaXMMCache.getAdPolicyById(data.adId)
        // Only a subframe load that the policy does not mark for closing, and that is not a system
        // domain, starts the ad; with no cached policy the domain test is skipped. Main-frame
        // loads and other subframe loads close with AdPlayFinish.
        if (!isMainFrame && !(adPolicy?.let {
                with(MetaXMMCache) { it.isNeedCloseByDomain(url) }
            } == true)) {
            if (!ViewHelper.isSystemDomainUrl(url))
            {
                prepareForAd()
                return
            }
        }
        needCloseAd(false, AdState.AdPlayFinish)
    }

    /**
     * With no live player, or when forced, the close is reported at once; otherwise the player is
     * only hidden, and the close is reported later through the player's adClose callback.
     */
    fun needCloseAd(forceClose: Boolean = false, state: AdState = AdState.AdPlaySkip)
    {
        hideBaseViewIfNeed()
        if (mmaPlayer == null || forceClose)
            onAdClose(state)
        else
            hideAd()
    }

    fun startAdServerTimer()
    {
        // Looper.myLooper()!! needs a thread with a Looper, such as the main thread. After
        // data.maxAdServerTime the timer closes the ad with AdServerOverTime.
        adServerPost = PostDelay(Handler(Looper.myLooper()!!), data.maxAdServerTime).also { it.start {
            closeAd(ctx, AdState.AdServerOverTime)
        } }
    }

    // Returns true when the timer had not yet run out
    fun stopAdServerTimer():Boolean
    {
        (adServerPost?.setBreak(false))
        // With no timer ever started, this counts as still in time.
        adServerPost?.let {
            return !it.isOverTime()
        }
        return true
    }

    fun startAdResourceTimer()
    {
        // After data.maxAdResourceTime without adStart, the ad closes with AdResourceOverTime.
        adResourcePost = PostDelay(Handler(Looper.myLooper()!!), data.maxAdResourceTime).also { it.start {
            closeAd(ctx, AdState.AdResourceOverTime)
        } }
    }

    // Returns true when the timer had not yet run out
    fun stopAdResourceTimer():Boolean
    {
        adResourcePost?.setBreak(false)
        adResourcePost?.let {
            return !it.isOverTime()
        }
        return true
    }

    fun prepareForAd()
    {
        // A request in flight or a live player means an ad is already under way, so repeated calls
        // return quietly.
        if (adReaquest != null || mmaPlayer != null)
            return
        adPolicy = MetaXMMCache.getAdPolicyById(data.adId)
        if (adPolicy == null)
            return
        if (!with(MetaXMMCache) { this@MMAAtyAd.adPolicy!!.isNeedShowAd() })
            return
        data.initAdInfo(ctx)
        // Falls back to 5 and 120 second durations when the policy has none; placement is always
        // 3.
        adReaquest = createAdRequest(
            adPolicy?.ad_time_min?:5,
            adPolicy?.ad_time_max?:120,
            data.w,
            data.h,
            3
        )
        showBaseViewIfNeed()
        startAdServerTimer()
        // adReaquest is cleared so a later call can request again. An ad plays only if state is 1
        // and the server timer had not yet fired. A reply after the timeout also closes with
        // AdServerNotFill, following the earlier AdServerOverTime close.
        AdLoader.getInstance().requestAds(getRequestCode?.invoke()?:0L, adReaquest) { code, state, adUrl ->
            adReaquest = null
            if (stopAdServerTimer() && state == 1)
                startPlayer(adUrl)
            else
                closeAd(ctx, AdState.AdServerNotFill)
        }
    }

    fun showBaseViewIfNeed()
    {
        // Only the WEB_2 slot shows the spinner and base layout.
        if (data.adId == AdsAndroidId.WEB_2.value)
        {
            if (videoBaseLayout == null)
                videoBaseLayout = (ctx as Activity).findViewById<FrameLayout>(R.id.web_mma_base)
            rotationAnimator.start()
            videoBaseLayout?.visibility = View.VISIBLE
        }
    }

    fun hideBaseViewIfNeed()
    {
        // Runs for every slot; pausing keeps the animator's place, and a later start restarts it
        // from 0°.
        rotationAnimator.pause()
        videoBaseLayout?.visibility = View.INVISIBLE
    }

    fun startPlayer(adUrl: String)
    {
        if (mmaPlayer != null)
            return
        // adClose clears mmaPlayer before reporting, so a later needCloseAd goes straight to
        // onAdClose; adStart stops the resource timer and stamps lastShowTime on the policy.
        mmaPlayer = MMAPlayer(ctx, data.playId).let { player ->
            player.adStart = { stopAdResourceTimer(); showBaseViewIfNeed(); adPolicy?.lastShowTime = System.currentTimeMillis()}
            player.adHide = { hideBaseViewIfNeed(); it?.let { it1 -> onAdLandLink?.invoke(it1) } }
            player.adClose = { mmaPlayer=null; hideBaseViewIfNeed();onAdClose(it) }
            if (data.adId == AdsAndroidId.WEB_2.value)
            {
                (adPolicy?.video_skip_ratio?:-1).let {
                    if (it >= 0)
                    {
                        player.setSkipEnable(true)
                        player.setSkipMotify(it)
                    }
                }
                player.setLandEnable(true)
            }
            // Started before player.start so that loading time counts against maxAdResourceTime.
            startAdResourceTimer()
            player.start(adUrl)
            player
        }
    }

    // Replaces every =KEY= placeholder in the URL with its value from params
    fun coverParams(url: String): String
    {
        var str = url
        // Each key is replaced everywhere it appears; for example, "…?w==W=&h==H=" with w 320 and
        // h 480 becomes "…?w=320&h=480".
        params.forEach { (k, v) -> str = str.replace(k, v) }
        return str
    }

    fun onAdClose(state: AdState)
    {
        // The same event name is sent for every slot, with a payload such as
        // {"close_reason":"AdPlaySkip"}.
        EventManager.onEvent(ctx, MPEvents.Ads_Boot_Player_Close, "{\"close_reason\":\"${state.name}\"}")
        onClose?.invoke(state)
    }

    fun hideAd()
    {
        mmaPlayer?.hidePlayer()
    }

    fun closeAd(context: Context, state: AdState)
    {
        // The close is reported or the player hidden first; then both timers are broken so that a
        // pending timeout cannot call closeAd again.
        adServerUrlAry.clear()
        needCloseAd(false, state)
        adServerPost?.setBreak(false)
        adResourcePost?.setBreak(false)
    }

    fun createAdRequest(min_ad_duration: Int, max_ad_duration: Int, w: Int, h: Int, place: Int): AdRequest
    {
        // Placeholders are refreshed from data on every request because initAdInfo runs just
        // before; CB gets a new random cache-buster each time.
        params.put("=IFA=", data.duid)
        params.put("=LANG=", data.lang)
        params.put("=UA=", URLEncoder.encode(data.ua, "utf-8"))
        params.put("=W=", w.toString())
        params.put("=H=", h.toString())
        params.put("=MIN_AD_DURATION=", min_ad_duration.toString())
        params.put("=MAX_AD_DURATION=", max_ad_duration.toString())
        params.put("=GDPR_CONSENT=", data.gdprUserSelect)
        params.put("=CB=", java.lang.Math.abs(Random().nextInt()).toString())
        return AdRequest().also {
            // The policy's ad_server wins over data.adServerUrl.
            it.adServerUrl = coverParams(adPolicy?.ad_server?:data.adServerUrl)
            it.appname = "OpenBrowser"
            it.appdomain = "app-vendor.example"
            it.bundle = "com.welrario.shortx.web.g"
            it.appid = "com.welrario.shortx.web.g"
            it.storeurl = "https://play.google.com/store/apps/details?id=com.welrario.openinet.pre"
            it.appver = "1.0.8.0"
            it.gdpr = "1"
            it.gdpr_consent = data.gdprUserSelect
            it.ifa = data.duid
            it.ifaType = "aaid"
            // The user agent is URL-encoded here just as in the =UA= placeholder.
            it.ua = URLEncoder.encode(data.ua, "utf-8")
            it.lang = data.lang
            it.w=w
            it.h=h
            it.place=place
            it.max_ad_duration=max_ad_duration
            it.min_ad_duration=min_ad_duration
        }
    }

    override fun onPause(ctx: Context) {
        // Pausing the activity hides the player but does not close the ad or report a close.
        hideAd()
        super.onPause(ctx)
    }
}
