/*
 * Refreshes stored recommendation data from the server at most once per calendar day and converts
 * server payloads into the launcher format. doWork compares today's date with the last request
 * date kept in MetaXMMCache, records the new date and starts the asynchronous HTTP fetch. The
 * callback converts the result and replaces the database row only when there is at least one
 * recommendation. CustomRecommendedProvider also uses convertLauncherData for its default payload.
 */
package com.welrario.openinet.custom.launcher

import android.annotation.SuppressLint
import android.content.Context

import androidx.work.Worker
import androidx.work.WorkerParameters

import com.google.gson.Gson
import com.welrario.cache.MetaXMMCache
import com.welrario.openinet.custom.launcher.db.CustomDB
import com.welrario.openinet.custom.launcher.db.CustomRecommendedEntity
import com.welrario.openinet.custom.launcher.entity.CustomRecommendedData
import com.welrario.openinet.custom.launcher.entity.CustomRecommendedMedia
import com.welrario.openinet.custom.launcher.entity.CustomServerData

import java.text.SimpleDateFormat
import java.util.Calendar

class CustomRecommendedWorker(
    val context: Context,
    param: WorkerParameters
) : Worker(context, param) {
    @SuppressLint("SimpleDateFormat")
    override fun doWork(): Result {
        return try {
            // Formats today's date as yyyyMMdd, for example 20240105; any different string means a
            // new day.
            val nowTime = SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().time)
            if (nowTime != MetaXMMCache.requestLauncherDataTime) {
                // The date is stored before the fetch completes, so a failed fetch still counts as
                // today's attempt, and no new request is made until the date changes.
                MetaXMMCache.requestLauncherDataTime = nowTime
                // The fetch is asynchronous. doWork returns success right after starting it, and
                // the callback writes to the database later on an io thread.
                CustomRecommendHttp.getCustomRecommendedData(context) { customData ->
                    customData?.apply {
                        val launcherData = convertLauncherData(this)
                        val launcherDataJson = Gson().toJson(launcherData)
                        // An empty list leaves the existing row in place; otherwise delete
                        // followed by insert keeps a single row.
                        if (launcherData.recommendations.isNotEmpty()) {
                            val dao = CustomDB.getInstance(context).customDao
                            dao.delete()
                            dao.insert(CustomRecommendedEntity(data = launcherDataJson))
                        }
                    }
                }
            }
            Result.success()
        } catch (e: Exception) {
            // Only exceptions thrown while starting the work map to failure; errors raised later
            // in the callback are not caught here.
            Result.failure()
        }
    }

    companion object {
        /**
         * Each project entry becomes a media item holding its image (empty if null) and a link
         * made of the scheme prefix plus the entry serialized as JSON.
         */
        fun convertLauncherData(serverData: CustomServerData): CustomRecommendedData {
            val launcherMedia = serverData.project.map { m ->
                // type 3 entries are wrapped in brackets
                if (m.type == 3) {
                    // For example, an entry serialized as {"id":1,...} becomes the prefix followed
                    // by [{"id":1,...}].
                    CustomRecommendedMedia(m.img ?: "", "welrario://[${Gson().toJson(m)}]")
                } else {
                    CustomRecommendedMedia(m.img ?: "", "welrario://${Gson().toJson(m)}")
                }
            }
            // keyword and searchUrl are copied through unchanged.
            val launcherData = CustomRecommendedData(serverData.keyword, serverData.searchUrl, launcherMedia)

            return launcherData
        }
    }
}
