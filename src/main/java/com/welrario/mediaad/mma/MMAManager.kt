/*
 * Keeps three ad slots (boot, banner and web), each built with its own MMAInfo, and one ad policy
 * whose result controls when the banner and web slots may act. The three slots share one
 * requestIndex counter through their getRequestCode lambdas. onStart must come first: it copies
 * the GDPR choice into every slot on each call and starts the policy only on its first call. The
 * policy outcome sets adPolicyState, and the first outcome recorded in MetaXMMCache is passed on
 * to the boot slot. dispatchKeyEvent sends keys to whichever slot's player is visible.
 */
package com.welrario.mediaad.mma

import android.content.Context
import android.view.KeyEvent
import android.view.View
import com.quanebex.ad.request.AdLoader
import com.welrario.cache.MetaXMMCache
import com.welrario.dr.EventManager
import com.welrario.dr.data.MPEvents
import com.welrario.mediaad.AdState
import com.welrario.mediaad.AdsAndroidId
import com.welrario.mediaad.MetaXAtyAdPolicy
import com.welrario.openinet.api.JsContant.JsAdAction
import com.welrario.shortx.web.g.R

class MMAManager(var ctx: Context) {
    var isAdFirstBoot = true
    /**
     * Postfix increment: each getRequestCode call returns the current value and then adds one. The
     * boot, banner and web slots therefore draw 0, 1, 2 and so on from one sequence.
     */
    var requestIndex = 0L
    /**
     * Stays NONE until the policy reports. OVERTIME or REQFAIL is set only from NONE, while
     * SUCCESS is set from any state.
     */
    var adPolicyState = AdPolicyState.NONE

    /**
     * Called when the boot slot closes, whatever close code it reports.
     */
    var onBootAdClose: (() -> Unit)? = null
    var onAdLandNeedShow: ((url: String) -> Unit)? = null

    var mmaBoot: MMAAtyAd
    var mmaBanner: MMAAtyAd
    var mmaWeb: MMAAtyAd
    val adPolicy: MetaXAtyAdPolicy

    init {
        mmaBoot = MMAAtyAd(ctx, MMAInfo().apply {
            // Only the boot slot autoplays; the banner and web slots keep isAutoPlay false.
            isAutoPlay = true
            adId = AdsAndroidId.BOOT_1.value
        }).apply {
            getRequestCode = {
                requestIndex++
            }
            onClose = { code ->
                onBootAdClose?.invoke()
            }
        }

        mmaBanner = MMAAtyAd(
            ctx, MMAInfo().apply {
                playId = R.id.ob_banner_mma
                adId = AdsAndroidId.BANNER_1.value
            }).apply {
            getRequestCode = {
                requestIndex++
            }
        }

        mmaWeb = MMAAtyAd(
            ctx, MMAInfo().apply {
                playId = R.id.ob_web_mma
                adId = AdsAndroidId.WEB_2.value
            }).apply {
            getRequestCode = {
                requestIndex++
            }
            // Landing links from the web slot are passed to the host through onAdLandNeedShow.
            onAdLandLink = { url ->
                onAdLandNeedShow?.invoke(url)
            }
        }

        adPolicy = MetaXAtyAdPolicy().also {
            it.sdkVersion = {
                AdLoader.getInstance().version
            }
            it.onClose = { code ->
                when (code) {
                    AdState.AdPolicyOverTime -> {
                        EventManager.onEvent(ctx, MPEvents.Ads_Policy_Request_Time_Out)
                        // The first failure kind is kept. For example, a timeout followed by a
                        // request failure leaves OVERTIME.
                        if (adPolicyState == AdPolicyState.NONE) {
                            adPolicyState = AdPolicyState.OVERTIME
                        }
                    }

                    AdState.AdPolicyRequestFailure -> {
                        EventManager.onEvent(ctx, MPEvents.Ads_Policy_Error)
                        if (adPolicyState == AdPolicyState.NONE) {
                            adPolicyState = AdPolicyState.REQFAIL
                        }
                    }

                    else -> {

                    }
                }
                if (MetaXMMCache.isFistAdPolicy) {
                    // The flag is cleared before forwarding, so the boot slot hears about only one
                    // policy outcome, whether it comes through onClose or onSuccess. The flag is
                    // kept in MetaXMMCache, not in this instance.
                    MetaXMMCache.isFistAdPolicy = false
                    mmaBoot.onAdPolicyFinish(ctx, code)
                }
            }
            // SUCCESS overrides an earlier OVERTIME or REQFAIL, which re-enables the banner and
            // web paths.
            it.onSuccess = {
                adPolicyState = AdPolicyState.SUCCESS
                if (MetaXMMCache.isFistAdPolicy) {
                    MetaXMMCache.isFistAdPolicy = false
                    mmaBoot.onAdPolicyFinish(ctx, AdState.AdPolicyFinish)
                }
            }
        }

        // AdLoader init runs on a new thread, so the constructor does not wait for it.
        Thread(Runnable {
            AdLoader.getInstance().init(ctx);
        }).start()
    }

    fun onStart(gdprUserSelect: String) {
        mmaBoot.data.gdprUserSelect = gdprUserSelect
        mmaBanner.data.gdprUserSelect = gdprUserSelect
        mmaWeb.data.gdprUserSelect = gdprUserSelect

        // The consent value above is copied on every call, but the policy starts only once per
        // manager.
        if (isAdFirstBoot) {
            isAdFirstBoot = false
            adPolicy.onStart(ctx)
        }
    }

    fun onPause() {
        mmaBoot.onPause(ctx)
        mmaBanner.onPause(ctx)
        mmaWeb.onPause(ctx)
    }

    fun onPageStarted(url: String?, isMainFrame: Boolean) {
        // Page loads reach the banner slot only after the policy has succeeded; in any other state
        // they are ignored.
        if (adPolicyState == AdPolicyState.SUCCESS) {
            mmaBanner.onPageStarted(url, isMainFrame)
        }
    }

    fun onJsAdAction(state: JsAdAction) {
        when (state) {
            JsAdAction.JSADSTART -> {
                if (adPolicyState == AdPolicyState.SUCCESS) {
                    mmaWeb.prepareForAd()
                }
            }

            // Hide and stop are not gated on the policy state. Hide asks for a non-forced close,
            // and stop forces the close with AdPlaySkip.
            JsAdAction.JSADHIDE -> {
                mmaWeb.needCloseAd(forceClose = false)
            }

            JsAdAction.JSADSTOP -> {
                mmaWeb.needCloseAd(forceClose = true, AdState.AdPlaySkip)
            }

            else -> {

            }
        }
    }

    /**
     * Checks boot, then banner, then web, and the first visible player gets the key. A visible web
     * base layout takes the key without forwarding it. Returning false leaves the key to the
     * caller.
     */
    fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (mmaBoot.mmaPlayer?.adVideoPlayer?.visibility == View.VISIBLE) {
            mmaBoot.mmaPlayer?.dispatchKeyEvent(event)
            return true
        }
        if (mmaBanner.mmaPlayer?.adVideoPlayer?.visibility == View.VISIBLE) {
            mmaBanner.mmaPlayer?.dispatchKeyEvent(event)
            return true
        }
        if (mmaWeb.mmaPlayer?.adVideoPlayer?.visibility == View.VISIBLE) {
            mmaWeb.mmaPlayer?.dispatchKeyEvent(event)
            return true
        }
        if (mmaWeb.videoBaseLayout?.visibility == View.VISIBLE) {
            return true
        }
        return false
    }

    enum class AdPolicyState {
        NONE,
        OVERTIME,
        REQFAIL,
        SUCCESS,
    }
}
