/*
 * Keeps the Android TV launcher's preview channel and Watch Next rows in step with a remote
 * recommendation feed, and is run periodically by WorkManager. Each run calls doWork, which blocks
 * on synchronize. synchronize gets its data from parseMediaFeed, which sends encrypted device
 * parameters, decrypts the reply, reschedules polling when the server's interval changes and turns
 * the JSON into program and collection rows. synchronize then drops local rows missing from the
 * feed, stores the new ones in TvMediaDatabase and publishes the first collection as the default
 * channel. The stored "update_time" preference links parsing to scheduling.
 */
package com.welrario.openinet.recommend.worker

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.ArrayMap
import android.util.Base64
import android.util.Log
import androidx.tvprovider.media.tv.TvContractCompat
import androidx.tvprovider.media.tv.WatchNextProgram
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.welrario.cache.DeviceInfo
import com.welrario.openinet.custom.projectTag
import com.welrario.openinet.net.ObServer
import com.welrario.upgrade.net.serviceGen
import com.welrario.openinet.recommend.model.TvMediaCollection
import com.welrario.openinet.recommend.model.TvMediaDatabase
import com.welrario.openinet.recommend.model.TvMediaMetadata
import com.welrario.openinet.recommend.util.getLocalIpAddress
import com.welrario.openinet.recommend.util.TvLauncherUtils
import com.welrario.openinet.store.entity.http.BaseEntity
import com.welrario.openinet.ui.helper.ViewHelper
import com.welrario.openinet.util.AES
import com.welrario.openinet.util.OBUrl
import com.welrario.openinet.util.SpUtil
import com.welrario.openinet.watchnext.OBWatchNextTools
import com.welrario.shortx.web.g.R
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class TvMediaSynchronizer(private val context: Context, params: WorkerParameters) : Worker(context, params) {
    companion object {
        const val TAG = "TvMediaSynchronizer"

        //add polling
        fun addRecommendationPolling(context: Context, interval: Int) {
            try {
                // The interval is in minutes, and the first run waits one minute and needs a
                // connected network. The "recommendation" tag is what parseMediaFeed cancels by,
                // because enqueue adds a new periodic request rather than replacing one with the
                // same tag.
                val workRequest = PeriodicWorkRequest.Builder(
                    TvMediaSynchronizer::class.java, interval.toLong(), TimeUnit.MINUTES)
                    .setInitialDelay(1,TimeUnit.MINUTES)
                    .setConstraints(
                        Constraints.Builder()
                            .setRequiredNetworkType(NetworkType.CONNECTED)
                            .build()
                    )
                    .addTag("recommendation")
                    .build()
                WorkManager.getInstance(context).enqueue(workRequest)
            } catch (e: Exception) {
                // A failure to build or enqueue the request is only printed, and the caller gets
                // no signal.
                e.printStackTrace()
            }
        }

        suspend fun synchronize(context: Context) {
            // Below API 26 the method returns before any network call, so nothing is fetched or
            // stored.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
            val feedDatabase = TvMediaDatabase.getInstance(context)
            val result = parseMediaFeed(context)
            // Every network, decryption or parse failure in parseMediaFeed produces empty lists,
            // so such runs leave the database and the launcher untouched. This return also keeps
            // first() below from throwing.
            if (result.collections.isEmpty()) return
            // Remove any programs that are no longer in the feed
            val recommendationMId = result.metadata.map { it.mId }
            val programsToDelete =
                feedDatabase.metadata()
                    .findAll()
                    .filterNot { recommendationMId.contains(it.mId) }
            programsToDelete.forEach {
                // Programs missing from the feed are deleted only when their weight is below
                // BOOKMARK_WEIGHT1, and a null weight counts as 0. For example, weight 0 is
                // removed, while a row at BOOKMARK_WEIGHT1 or above stays.
                if ((it.weight ?: 0) < TvLauncherUtils.BOOKMARK_WEIGHT1) {
                    try {
                        feedDatabase.metadata()
                            .delete(it)
                        // Remove from the preview channel and Watch Next
                        TvLauncherUtils.removeProgram(context, it)
                        TvLauncherUtils.removeFromWatchNext(context, it)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            // Remove any channels that are no longer in the feed
            val channelsToDelete =
                feedDatabase.collections()
                    .findAll()
                    .filterNot { result.collections.contains(it) }
            channelsToDelete.forEach {
                feedDatabase.collections()
                    .delete(it)
                // Channel removal is not wrapped in a try, so an exception here reaches doWork and
                // the run reports failure.
                TvLauncherUtils.removeChannel(context, it)
            }

            // Add or update channels and programs from the feed
            try {
                // Inserts run after the deletions, and any failure is swallowed, so the channel
                // below is still published from whatever rows the database holds.
                feedDatabase.metadata()
                    .insert(*result.metadata.toTypedArray())
                feedDatabase.collections()
                    .insert(*result.collections.toTypedArray())
            } catch (e: Exception) {

            }

            // Publish the first collection as the default channel
            val channelName = context.getString(R.string.default_channel)
            val drawableUri = TvLauncherUtils.resourceUri(context.resources, R.mipmap.ic_channel_logo)
            // copy replaces the feed's title and art_uri with the app's own string and logo. The
            // channel's programs are read back from the database by the collection's mId.
            val channel = result.collections.first().copy(title = channelName, uri = drawableUri)
            TvLauncherUtils.upsertChannel(context, channel, feedDatabase.metadata().findByCollection(channel.mId))
        }

        //update Bookmark
        fun updateBookmark(context: Context) {
            val feedDatabase = TvMediaDatabase.getInstance(context)
            removeOldBookmark(context)
            val channelName = context.getString(R.string.default_channel)
            val drawableUri = TvLauncherUtils.resourceUri(context.resources, R.mipmap.ic_channel_logo)
            val channel = feedDatabase.collections().findAll().first().copy(title = channelName, uri = drawableUri)
            TvLauncherUtils.upsertChannel(context, channel, feedDatabase.metadata().findByCollection(channel.mId))
        }

        fun removeOldBookmark(context: Context) {
            val feedDatabase = TvMediaDatabase.getInstance(context)
            // Bookmark programs are found by an id equal to the string form of each weight
            // constant.
            var bean = feedDatabase.metadata().findById(TvLauncherUtils.BOOKMARK_WEIGHT2.toString())
            bean?.let {
                deleteProgram(context, it)
            }
            bean = feedDatabase.metadata().findById(TvLauncherUtils.BOOKMARK_WEIGHT1.toString())
            bean?.let {
                deleteProgram(context, it)
            }
        }

        /**
         * Only the launcher copies are removed here, and the database row stays.
         */
        fun deleteProgram(context: Context,  entity: TvMediaMetadata) {
            try {
                // Remove from Preview Channel
                TvLauncherUtils.removeProgram(context, entity)
                // Remove from Watch Next
                TvLauncherUtils.removeFromWatchNext(context, entity)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Device fields are joined into a URL-parameter string, AES-encrypted and Base64-encoded.
         * Base64.DEFAULT inserts a line break every 76 characters, so the newlines are stripped to
         * keep the value on one line. Any exception thrown here surfaces inside parseMediaFeed's
         * try, which then treats the response as null.
         */
        fun encryptRecommendationParam(context: Context): String {
            val map = ArrayMap<String, Any?>()
            map["ip"] = getLocalIpAddress()
            map["cpu"] = Build.SUPPORTED_ABIS[0]
            map["b"] = Build.BRAND
            map["tm"] = DeviceInfo.getTotalMemory().toString()
            map["pt"] = projectTag
            map["pn"] = "Google"
            map["sv"] = Build.VERSION.SDK_INT
            map["cv"] = ViewHelper.getWebViewVersionName()
            map["lang"] = Locale.getDefault().language
            map["product"] = "ShortX"
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            map["av"] = packageInfo.versionName
            val jsonData = ViewHelper.generateUrlParamString(map)
            return String(Base64.encode(AES().encrypt(jsonData),Base64.DEFAULT)).replace("\n","")
        }

        /**
         * Returns null when the entity, its data or the decrypted bytes are null. Otherwise the
         * bytes become a String in the platform default charset.
         */
        fun getDecryptData(entity: BaseEntity?): String? {
            entity ?: return null
            return entity.data?.let {
                val decryptData = AES().decrypt(Base64.decode(it,Base64.DEFAULT))
                decryptData?.let { bytes -> String(bytes) }
            }
        }

        suspend fun parseMediaFeed(
            context: Context
        ): FeedParseResult {
            val obServer = serviceGen(OBUrl.recommendationUrl,ObServer::class.java)
            val responseBody:BaseEntity? = try {
                obServer.getRecommendations(encryptRecommendationParam(context))
            }catch (e:Exception){
                e.printStackTrace()
                null
            }
            try{
                responseBody?.let {
                    // If decryption gives null, the JSONObject constructor throws, and the catch
                    // below returns the empty result.
                    val json = JSONObject(getDecryptData(it))
                    val feed = json.optJSONArray("feed")
                    val updateTime = json.optInt("updateTime")
                    // A stored -1 means no interval has been saved yet, so 60 minutes is stored
                    // and scheduled whatever the server sent. After that, a nonzero server value
                    // that differs from the stored one cancels all tagged work and schedules the
                    // new interval. For example, stored 60 and server 30 gives a 30-minute poll,
                    // while a server value of 0 or a missing one changes nothing.
                    val localupdateTime = SpUtil.getInstance().getInt("update_time",-1)
                    if (localupdateTime == -1){
                        SpUtil.getInstance().saveData("update_time",60)
                        addRecommendationPolling(context,60)
                    } else if (updateTime != 0 && localupdateTime != updateTime){
                        SpUtil.getInstance().saveData("update_time",updateTime)
                        WorkManager.getInstance(context).cancelAllWorkByTag("recommendation")
                        addRecommendationPolling(context,updateTime)
                    }
                    val metadata = ArrayList<TvMediaMetadata>()
                    // A missing "feed" gives null here, which becomes empty lists at the return
                    // below. Programs are gathered into metadata as a side effect of mapping each
                    // collection.
                    val collections: List<TvMediaCollection>? = feed?.mapObject {
                        val collection = TvMediaCollection(
                            mId = it.optString("mId"),
                            title = it.optString("title"),
                            description = it.optString("description"),
                            uri = it.optString("art_uri")?.let { art -> Uri.parse(art) }
                        )
                        // getJSONArray throws when "items" is missing, so one collection without
                        // items discards the whole feed.
                        val items = it.getJSONArray("items")
                        // optString returns "" rather than null, so a missing intent_uri becomes
                        // "". A missing ratings array becomes the text "null". optInt defaults to
                        // 0, so a missing release_date becomes "0". durationmillis is multiplied
                        // by 1000, so a value of 90 is stored as 90000.
                        val mediaMetadata = items.mapObject {
                            TvMediaMetadata(
                                mId = it.optString("mId"),
                                collectionMId = collection.mId,
                                title = it.optString("title"),
                                ratings = it.optJSONArray("ratings")?.mapString { it }.toString(),
                                intentUri = it.optString("intent_uri")?.let { uri ->
                                    Uri.parse(uri).toString()
                                },
                                durationMillis = it.optLong("durationmillis") * 1000,
                                startTimeUtcMillis = it.optLong("start_time_utc_millis"),
                                endTimeUtcMillis = it.optLong("end_time_utc_millis"),
                                releaseDate = it.optInt("release_date").toString(),
                                seasonDisplayNumber = it.optInt("season_display_number"),
                                episodeNumber = it.optInt("episode_number"),
                                author = it.optString("author"),
                                shortDescription = it.optString("short_description"),
                                posterArtAspectRatio = it.optInt("poster_art_aspect_ratio"),
                                posterArtUri = it.optString("poster_art_uri"),

                                deeplinkType = it.optInt("deeplink_type"),

                                backKey = it.optInt("back_key"),
                                backUrl = it.optString("back_url"),
                                intentUriKey = it.optInt("intent_uri_key"),
                                type = it.optInt("type"),
                                weight = it.optInt("weight"),
                            )
                        }
                        // Programs keep feed order, collection by collection.
                        metadata.addAll(mediaMetadata)
                        return@mapObject collection
                    }
                    return FeedParseResult(metadata,collections?: ArrayList())
                }
            }catch (e:Exception){
                e.printStackTrace()
            }
            // Every failure path ends here, and synchronize treats these empty lists as "change
            // nothing".
            return FeedParseResult(ArrayList(),ArrayList())
        }

        @SuppressLint("RestrictedApi")
        fun getWatchNextPrograms(context: Context): List<WatchNextProgram> {
            val programs = mutableListOf<WatchNextProgram>()
            try{
                val cursor = context.contentResolver.query(
                    TvContractCompat.WatchNextPrograms.CONTENT_URI,
                    WatchNextProgram.PROJECTION,
                    null, null, null
                )
                // query may return null, which yields an empty list; the cursor is closed however
                // the reading ends.
                cursor?.use {
                    if (it.moveToFirst()) {
                        do {
                            val program = WatchNextProgram.fromCursor(it)
                            programs.add(program)
                        } while (it.moveToNext())
                    }
                }
            }catch (e:java.lang.IllegalArgumentException){
                Log.e(TAG, "Error retrieving Watch Next programs", e)
            }
            return programs
        }

    }

    /**
     * metadata is a single flat list across all collections, while collections keeps the order
     * they had in the feed.
     */
    data class FeedParseResult(
        val metadata:List<TvMediaMetadata>,
        val collections:List<TvMediaCollection>)

    override fun doWork(): Result {
        return try {
            // doWork runs on the worker's own thread and waits for synchronize, so the Result
            // covers the sync and the requestData call.
            runBlocking {
                synchronize(context)
            }
            // The callback's data is serialised with Gson into an analytics event, and any failure
            // while logging is ignored.
            OBWatchNextTools.requestData(context) {
                try {
                    val analytics = FirebaseAnalytics.getInstance(context)
                    analytics.logEvent("OB_WN_startCountDown1", Bundle().apply {
                        putString("watchNext_data", Gson().toJson(it))
                    })
                }catch (e:Exception){
                }
            }
            // A run that found an empty feed still reports success.
            Result.success()
        } catch (e: Exception) {
            e.printStackTrace()
            // WorkManager keeps a periodic request scheduled after a failure, so the next period
            // still runs.
            Result.failure()
        }
    }
}

/**
 * The array is walked by index because JSONArray is not Iterable. getString turns non-string
 * elements into their string form.
 */
inline fun <T> JSONArray.mapString(transform: (String) -> T) = (0 until length())
    .map { getString(it).let(transform) }

/**
 * Throws JSONException when any element is not an object, and that aborts the whole mapping.
 */
@Throws(JSONException::class)
inline fun <T> JSONArray.mapObject(transform: (JSONObject) -> T) = (0 until length())
    .map { this.getJSONObject(it).let(transform) }
