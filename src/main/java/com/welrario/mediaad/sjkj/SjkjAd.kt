/*
 * Bridges an external ad SDK to the web page shown in MainActivity. init configures AdManager for
 * an app id. play runs an AdPlayManager on a fresh worker thread against the layout's AdView, and
 * each SDK callback calls the matching window.sjkj function in the current WebView. endPlay hides
 * the view and drops the manager, so the next play builds a new one.
 */
package com.welrario.mediaad.sjkj

import android.os.StrictMode
import android.util.Log
import android.view.View
import com.welrario.openinet.ui.main.MainActivity
import com.welrario.shortx.web.g.R
import com.welrario.upgrade2.AdManager
import com.welrario.upgrade2.AdPlayManager
import com.welrario.upgrade2.AdView
import com.calrerex.ad.common.AdConfig
import com.calrerex.ad.listener.AdPlayListener
import org.json.JSONObject
import kotlin.concurrent.thread

class SjkjAd(val aty: MainActivity) {
    lateinit var adView: AdView
    /**
     * The field is written from the worker thread in play and cleared by endPlay's caller, so it
     * is volatile to make each write visible across threads.
     */
    @Volatile
    var adPlayManager: AdPlayManager? = null

    val TAG: String = "SjkjAd"

    init {
        adView = aty.findViewById(R.id.ad_view)
    }

    fun init(appId: String, isDebug: Boolean, position: String, maxDur: Int, k1: String, k2: String, k3: String) {
        // A blank appId skips configuration entirely, leaving AdManager uninitialised and the
        // countdown setting unchanged.
        if (appId.isBlank()) return
        adView.setShowCountdown(true)
        val config = AdConfig.Builder()
            .appId(appId)
            .isDebug(isDebug)
            .maxDur(maxDur)
            .position(position)
            .k1(k1)
            .k2(k2)
            .k3(k3)
            .build()
        AdManager.getInstance().init(aty.application, config)
    }

    fun play() {
        Log.d(TAG, "[sjkj ad] adView post")
        // Posting to the view runs the block on the UI thread. That block starts a new thread
        // whose StrictMode policy permits everything, so blocking work inside playAd does not trip
        // policy checks there.
        adView.post {
            thread {
                StrictMode.setThreadPolicy(
                    StrictMode.ThreadPolicy.Builder().permitAll().build()
                )
                // An existing manager is reused; otherwise a new one is stored before playAd is
                // called, so endPlay can reach it.
                Log.d(TAG, "[sjkj ad] playAd")
                (adPlayManager ?: AdPlayManager()).also { it ->
                    adPlayManager = it
                }.playAd(adView, object : AdPlayListener {

                    override fun onLoading() {
                        Log.d(TAG, "[sjkj ad] onLoading")
                        // The WebView and the ad view are only touched on the UI thread, so each
                        // callback hands its work to runOnUiThread.
                        aty.runOnUiThread {
                            aty.currentWebView()?.evaluateJavascript("javascript:window.sjkj.onLoading()") { };
                        }
                    }

                    override fun onStart(total: Int, current: Int) {
                        Log.d(TAG, "[sjkj ad] onStart $current/$total")
                        aty.runOnUiThread {
                            aty.currentWebView()?.evaluateJavascript("javascript:window.sjkj.onStart($total, $current)") { };
                            adView.visibility = View.VISIBLE
                        }
                    }

                    override fun onComplete(total: Int, current: Int) {
                        Log.d(TAG, "[sjkj ad] onComplete$current/$total")
                        aty.runOnUiThread {
                            (aty.currentWebView()?.evaluateJavascript("javascript:window.sjkj.onComplete($total, $current)") { });
                        }
                    }

                    override fun onAllComplete() {
                        Log.d(TAG, "[sjkj ad] onAllComplete")
                        aty.runOnUiThread {
                            // The view is shown on each onStart and hidden only on onAllComplete,
                            // so it stays visible between successive ads.
                            adView.visibility = View.GONE
                            aty.currentWebView()?.evaluateJavascript("javascript:window.sjkj.onAllComplete()") { };
                        }
                    }

                    override fun onError(code: Int) {
                        Log.d(TAG, "[sjkj ad] onError_1: $code")
                        aty.runOnUiThread {
                            // Here the message argument is an empty JS string rather than
                            // undefined.
                            aty.currentWebView()?.evaluateJavascript("javascript:window.sjkj.onError($code, '')") { };
                        }
                    }

                    // This overload passes undefined as the code. A null msg becomes the string
                    // "null" through toString before quoting.
                    override fun onError(msg: String?) {
                        Log.d(TAG, "[sjkj ad] onError_2: $msg")
                        aty.runOnUiThread {
                            // 错误信息按 JS 字符串转义后再拼接
                            aty.currentWebView()?.evaluateJavascript("javascript:window.sjkj.onError(undefined, ${JSONObject.quote(msg.toString())})") { };
                        }
                    }

                    override fun onError(code: Int, msg: String?) {
                        Log.d(TAG, "[sjkj ad] onError_3: $code, $msg")
                        aty.runOnUiThread {
                            aty.currentWebView()?.evaluateJavascript("javascript:window.sjkj.onError($code, ${JSONObject.quote(msg.toString())})") { };
                        }
                    }
                })
            }

        }
    }

    fun endPlay() {
        // This touches the view directly, so the caller must be on the UI thread.
        adView.visibility = View.GONE
        adPlayManager?.endPlay()
        adPlayManager = null
    }


}
