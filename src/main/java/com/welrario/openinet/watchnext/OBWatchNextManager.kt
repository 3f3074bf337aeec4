/*
 * A background WorkManager job that logs one analytics event each time it runs and then reports
 * success. An exception from the analytics call is caught, so it cannot make the work fail.
 */
package com.welrario.openinet.watchnext

import android.content.Context
import android.os.Bundle

import androidx.work.Worker
import androidx.work.WorkerParameters

import com.google.firebase.analytics.FirebaseAnalytics

class OBWatchNextManager(var context: Context, workerParams: WorkerParameters) :
        Worker(context, workerParams) {
    val tag = "watch_next"

    override fun doWork(): Result {
        try {
            // The event is sent with an empty Bundle, so it carries no parameters.
            FirebaseAnalytics.getInstance(context).logEvent("OB_WN_Request_doWork", Bundle())
        } catch (e: Exception) {
        }
        try {
            return Result.success()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return Result.failure()
    }


}
