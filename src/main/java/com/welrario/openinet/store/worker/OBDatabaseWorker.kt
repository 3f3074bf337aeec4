/*
 * Runs as a WorkManager coroutine job that prepares UA data and reports install referrer details
 * to Firebase Analytics. On the IO dispatcher it calls UAHelper.generateJson, then
 * UAHelper.readJsonDataByInit, then getSource. Any exception from these steps turns the run into a
 * failure result. getSource opens an Install Referrer connection whose answer arrives later
 * through a listener, so the worker's result does not depend on the referrer outcome.
 */
package com.welrario.openinet.store.worker

import android.content.Context
import android.os.Bundle
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.google.firebase.analytics.FirebaseAnalytics
import com.welrario.openinet.store.database.dao.ua.helper.UAHelper
import com.welrario.openinet.util.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class OBDatabaseWorker(val appContext: Context, params: WorkerParameters) :
    CoroutineWorker(appContext, params) {

    private val TAG = "OBDatabaseWorker"
    /**
     * Success is returned once the three steps finish without throwing; any Exception they raise
     * is caught, printed and mapped to Result.failure.
     */
    override suspend fun doWork(): Result {
        return try {
            // All three calls run on Dispatchers.IO, which keeps the JSON generation and reading
            // on a background dispatcher.
            withContext(Dispatchers.IO) {
                // The order matters as written: generateJson runs before readJsonDataByInit, and
                // getSource starts only after both have returned.
                UAHelper.generateJson()
                UAHelper.readJsonDataByInit(appContext)
                getSource()
            }
            Result.success()
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.e(TAG, Unit.toString())
            Result.failure()
        }
    }

    /**
     * 获取app来源api
     */
    fun getSource() {
        // A fresh referrer client is built on each call, and the listener branches below end its
        // connection when they are done.
        val referrerClient =
            InstallReferrerClient.newBuilder(appContext).build()
        // startConnection returns immediately and delivers the result code later to
        // onInstallReferrerSetupFinished, so getSource returns before any event is logged.
        referrerClient.startConnection(object : InstallReferrerStateListener {
            override fun onInstallReferrerSetupFinished(responseCode: Int) {
                when (responseCode) {
                    InstallReferrerClient.InstallReferrerResponse.OK -> {
                        // Connection established.
                        try {
                            val response = referrerClient.installReferrer
                            val referrerUrl = response.installReferrer
                            val referrerClickTime = response.referrerClickTimestampSeconds
                            val appInstallTime = response.installBeginTimestampSeconds
                            val instantExperienceLaunched = response.googlePlayInstantParam
                            // The referrer query is split into key=value parts, for example
                            // "a-b=c-d&e" gives {"a_b": "c_d"}. "e" has no '=' and is dropped,
                            // only the text between the first and second '=' is kept as the value,
                            // and a repeated key keeps its last value.
                            val referrers = referrerUrl.split("&")
                            val map = HashMap<String, String>()
                            for (referrer in referrers) {
                                val pairs = referrer.split("=")
                                if (pairs.size > 1) {
                                    map[pairs[0].replace("-", "_")] =
                                        pairs[1].replace("-", "_")
                                }
                            }
                            // The event carries both timestamps in seconds, the instant flag, and
                            // every parsed pair under an "ob_" prefix, for example the key
                            // "ob_a_b".
                            val bundle = Bundle()
                            bundle.apply {
                                putLong("ob_referrerClickTime", referrerClickTime)
                                putBoolean(
                                    "ob_instantExperienceLaunched", instantExperienceLaunched
                                )
                                putLong("ob_appInstallTime", appInstallTime)
                                for (pair in map) {
                                    putString("ob_${pair.key}", pair.value)
                                }
                            }

                            // This uses the same event name as the two failure branches, which
                            // instead carry only a responseCode string.
                            FirebaseAnalytics.getInstance(appContext)
                                .logEvent("InstallReferrer", bundle)

                            // End the connection.
                            referrerClient.endConnection()
                        } catch (e: Exception) {
                            e.printStackTrace()
                            referrerClient.endConnection()
                        }
                    }
                    InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED -> {
                        // API not available on the current Play Store app.
                        try {
                            val bundle = Bundle()
                            bundle.putString("responseCode", "FEATURE_NOT_SUPPORTED")
                            FirebaseAnalytics.getInstance(appContext)
                                .logEvent("InstallReferrer", bundle)
                            referrerClient.endConnection()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE -> {
                        // Connection couldn't be established.
                        try {
                            val bundle = Bundle()
                            bundle.putString("responseCode", "SERVICE_UNAVAILABLE")
                            FirebaseAnalytics.getInstance(appContext)
                                .logEvent("InstallReferrer", bundle)
                            referrerClient.endConnection()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    else -> referrerClient.endConnection()
                }
            }

            // A disconnect is ignored: no reconnect is attempted and nothing is logged.
            override fun onInstallReferrerServiceDisconnected() {
            }
        })
    }
}
