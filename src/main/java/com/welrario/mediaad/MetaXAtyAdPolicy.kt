/*
 * Logs a request event, arms a five-second timeout on the main thread, then asks Http.getAdPolicy
 * for the policy, passing device, app and SDK versions. If the timeout block runs, it reports
 * AdPolicyOverTime. The answer callback returns at once once that block has run. Otherwise it
 * cancels the pending timeout and reports AdPolicyRequestFailure for a null policy, or stores and
 * saves the policy and calls onSuccess.
 */
package com.welrario.mediaad

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.welrario.cache.AppInfo
import com.welrario.cache.DeviceInfo
import com.welrario.cache.MetaXMMCache
import com.welrario.dr.EventManager
import com.welrario.dr.data.MPEvents
import com.welrario.mediaad.http.Http

/**
 * Fetches the ad policy once: success keeps it in MetaXMMCache; a failure, or no answer in time,
 * closes with its reason.
 */
class MetaXAtyAdPolicy {
    var sdkVersion: (() -> String)? = null
    var onClose: ((AdState) -> Unit)? = null
    var onSuccess: (() -> Unit)? = null
    private val maxPolicyTime = 5000L

    fun onStart(ctx: Context) {
        EventManager.onEvent(ctx, MPEvents.Ads_Policy_Request)
        val timeout = PostDelay(Handler(Looper.getMainLooper()), maxPolicyTime).also { it.start { onClose?.invoke(AdState.AdPolicyOverTime) } }
        // versionName can be null, so it falls back to an empty string.
        val version = ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionName ?: ""
        Http.getAdPolicy(DeviceInfo.getDuid(), "Google", AppInfo.projectTag, version, sdkVersion?.invoke() ?: "", "ShortX") { policy ->
            if (timeout.isOverTime()) return@getAdPolicy
            timeout.setBreak(false)
            if (policy == null) {
                onClose?.invoke(AdState.AdPolicyRequestFailure)
            } else {
                MetaXMMCache.adPolicy = policy
                MetaXMMCache.saveData(ctx)
                onSuccess?.invoke()
            }
        }
    }
}
