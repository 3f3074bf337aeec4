/*
 * Fetches watch-next items from the server and writes each one as a program in the TV provider's
 * watch-next list. requestData runs the request on API 26 and up and hands the response to the
 * optional callback. It then reassigns every item's createTime and passes each item to
 * updateWatchNext. updateWatchNext builds a view intent from the item, then either publishes a new
 * program or updates the provider row that already holds that item's id.
 */
package com.welrario.openinet.watchnext

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle

import androidx.tvprovider.media.tv.PreviewChannelHelper
import androidx.tvprovider.media.tv.TvContractCompat
import androidx.tvprovider.media.tv.WatchNextProgram

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.welrario.ob.http.Http
import com.welrario.openinet.recommend.worker.TvMediaSynchronizer
import com.welrario.openinet.watchnext.http.api.data.OBWatchNext
import com.welrario.openinet.watchnext.http.api.data.OBWatchNextItem

object OBWatchNextTools {
    // Watch-next type values, indexed by the item's type
    val types = arrayOf(
            2,
            1,
            3
    )

    fun requestData(context: Context, function: ((OBWatchNext) -> Unit)? = null) {
        // Below API 26 nothing is requested and the callback is never called.
        if (Build.VERSION.SDK_INT >= 26) {
            val encryptedString = TvMediaSynchronizer.encryptRecommendationParam(context)
            Http.getWatchNext(encryptedString) { response ->
                val data = response.data
                // A response without data is dropped: no event is logged, the callback is not
                // called and nothing is written to the provider.
                if (null != data) {
                    try {
                        FirebaseAnalytics.getInstance(context)
                                .logEvent("OB_WN_Google_New_updateTime_${data.updateTime}", Bundle().apply {
                                    putString("ob_updateTime", "(" + data.updateTime + ")")
                                })
                    } catch (e: Exception) {
                    }
                    // The callback gets the whole data object before any item is written, even
                    // when its list is null.
                    function?.invoke(data)
                    val list = data.list
                    list?.let {
                        // Engagement times are rebuilt from the current time, one minute apart:
                        // with three items and a current time of T they become T−60000, T−120000
                        // and T−180000.
                        var createTime = System.currentTimeMillis()

                        if (it.size > 1) {
                            // Sorting newest first before the times are reassigned keeps the
                            // server's createTime order, so the newest item gets the latest time.
                            // A single item needs no sort.
                            it.sortByDescending { item -> item.createTime }
                        }

                        it.forEach { item ->
                            createTime -= 60 * 1000L
                            item.createTime = createTime
                            // Each item is written on its own. A failure while building or writing
                            // one is caught inside updateWatchNext, so the items after it are
                            // still tried.
                            updateWatchNext(context, item)
                        }
                    }
                }
            }
        }
    }

    /**
     * add or update watch next item
     */
    fun updateWatchNext(context: Context, item: OBWatchNextItem?) {
        try {
            val firelog = FirebaseAnalytics.getInstance(context)
            // The item is logged as JSON before any check, so null items and items with an
            // unsupported type are logged too.
            firelog.logEvent("OB_WN_Inflate", Bundle().apply {
                putString("watchNext_data", Gson().toJson(item))
            })
        } catch (e: Exception) {
        }
        item?.let {
            var param = ""
            // Only item types 0 to 2 have an entry in types. Any other type leaves the item
            // unwritten and raises no error.
            if (it.type in 0 until types.size){
                try {
                    if (it.urlType==2) {
                        param = "welrario://" + it.url
                    }else if (it.backUrl.isNotEmpty()) {
                        param = "welrario://[" +
                                "{\"type\":" + it.urlType + ",\"url\":\"" + it.url + "\",\"key\":\"" + it.intent_uri_key + "\"}" +
                                ",{\"type\":" + it.backUrlType + ",\"url\":\"" + it.backUrl + "\",\"key\":\"" + it.back_key + "\"}" +
                                "]"
                    } else if (it.urlType == 3) {
                        param = "welrario://[" +
                                "{\"type\":" + it.urlType + ",\"url\":\"" + it.url + "\",\"key\":\"" + it.intent_uri_key + "\"}" +
                                "]"
                    } else {
                        param = "welrario://" + "{\"type\":" + it.urlType + ",\"url\":\"" + it.url + "\",\"key\":\"" + it.intent_uri_key + "\"}"
                    }
                    val intent = Intent(Intent.ACTION_VIEW).apply {
                        data = Uri.parse(param)
                        // The explicit component makes the program open that activity, with the
                        // built uri as the intent's data.
                        component = ComponentName("com.welrario.shortx.web.g", "com.welrario.openinet.ui.main.MainActivity")
                    }
                    var watchNextProgram = TvMediaSynchronizer.getWatchNextPrograms(context).firstOrNull { p -> p.contentId == it.id.toString() }
                    // Programs are matched by item id, kept as the content id (the provider gives
                    // the row its own id), so the same id updates its existing row instead of
                    // adding a duplicate.
                    if (null == watchNextProgram) {
                        // A new program takes its watch-next type from types at the item's type
                        // (for example, type 0 gives 2), and it takes its id and content id from
                        // the item.
                        watchNextProgram = WatchNextProgram.Builder()
                                .setWatchNextType(types[it.type])
                                .setType(12)
                                .setId(it.id)
                                .setContentId(it.id.toString())
                                .setTitle(it.title)
                                .setDescription(it.subTitle)
                                .setPosterArtUri(Uri.parse(it.previewImg))
                                .setIntent(intent)
                                .setLastEngagementTimeUtcMillis(it.createTime)
                                .build()
                        PreviewChannelHelper(context).publishWatchNextProgram(watchNextProgram)
                    } else {
                        // The provider row id is read before the program is rebuilt, so the update
                        // targets the existing row.
                        val rowId = watchNextProgram.id
                        // Copying the found program keeps every field not set here, including its
                        // watch-next type, so a changed item type does not change an existing row.
                        watchNextProgram = WatchNextProgram.Builder(watchNextProgram)
                                .setContentId(it.id.toString())
                                .setTitle(it.title)
                                .setDescription(it.subTitle)
                                .setPosterArtUri(Uri.parse(it.previewImg))
                                .setIntent(intent)
                                .setLastEngagementTimeUtcMillis(it.createTime)
                                .build()
                        val contentResolver = context.contentResolver
                        // Updating by the row's own URI with no selection writes only that row.
                        contentResolver.update(
                                TvContractCompat.buildWatchNextProgramUri(rowId),
                                watchNextProgram.toContentValues(),
                                null,
                                null
                        )
                    }
                } catch (e: Exception) {
                }

            }
        }
    }
}
