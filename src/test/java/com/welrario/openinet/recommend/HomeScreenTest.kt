/*
 * Exercises what the app publishes to the TV home screen: a recommendation feed synced into a
 * preview channel, watch-next programs, and a content provider that the launcher queries. Before
 * each test, setUp deletes the databases, starts Services and clears its recorded requests. Each
 * test then drives the app through startMainActivity or a direct call. It reads the results back
 * through PreviewChannelHelper, WorkManager, the app's own database or the content resolver.
 * Afterwards, end reloads the feed and watch-next bodies from their JSON files, because tests
 * rewrite them, and finishes the started activities.
 */
package com.welrario.openinet.recommend

import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.tvprovider.media.tv.PreviewChannelHelper
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.google.gson.JsonParser
import com.welrario.cache.MetaXMMCache
import com.welrario.openinet.recommend.model.TvMediaDatabase
import com.welrario.openinet.recommend.worker.TvMediaSynchronizer
import com.welrario.openinet.store.finishStarted
import com.welrario.openinet.store.forgetDatabase
import com.welrario.openinet.store.startMainActivity
import com.welrario.openinet.store.waitFor
import com.welrario.openinet.util.SpUtil
import com.welrario.openinet.watchnext.OBWatchNextTools
import com.welrario.server.Services
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {
    /**
     * Shared by setUp, end and the tests, which rewrite its response bodies and search
     * homeScreenRequests, pairs whose first is the request path and whose second is text the tests
     * match against.
     */
    private lateinit var services: Services
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * A new helper on each read, over the TV provider that deviceId installs when none answers.
     */
    private val tv get() = PreviewChannelHelper(app)

    @Before
    fun setUp() {
        forgetDatabase()
        services = Services.start()
        services.homeScreenRequests.clear()
        MetaXMMCache.requestLauncherDataTime = ""
    }

    @After
    fun end() {
        services.recommendationFeed = File("stubs/server/data/recommend.json").readText()
        services.watchNext = File("stubs/server/data/watchnext.json").readText()
        finishStarted()
    }

    /* Database work runs off the main thread, as the workers and the provider's callers do. */
    private fun <T> background(work: () -> T): T {
        // The work runs on a new thread, and join waits for it, so result is set before it is
        // read; if work throws or returns null, the !! fails with a NullPointerException.
        var result: T? = null
        thread { result = work() }.join()
        return result!!
    }

    @Test
    fun theFeedBecomesTheDefaultChannelDroppedProgramsGoBookmarksStayAndPollingFollowsTheFeed() {
        // Lists the ids of this synchronizer's work, tagged with its class name, that reached
        // SUCCEEDED.
        fun synced() = WorkManager.getInstance(app).getWorkInfosByTag(TvMediaSynchronizer::class.java.name).get()
            .filter { it.state == WorkInfo.State.SUCCEEDED }.map { it.id }
        // Successes recorded before this start are set aside, so only a new one ends the wait
        // below.
        val earlier = synced()
        startMainActivity()
        waitFor { (synced() - earlier).isNotEmpty() } // the start's sync is done when its work reports success
        // The feed served at start becomes three programs, all in the single channel checked next.
        assertEquals(3, tv.allPrograms.size)
        val channel = tv.allChannels.single()
        assertEquals("OpenInet picks", channel.title)
        assertTrue(services.homeScreenRequests.first { it.first == "/api/google/recommendation" }.second.contains("product=ShortX"))
        val sports = tv.allPrograms.first { it.title == "Sports" }
        assertEquals(channel.id, sports.channelId)
        val intent = Intent.parseUri(sports.intentUri, Intent.URI_INTENT_SCHEME)
        assertEquals("com.welrario.openinet.ui.main.MainActivity", intent.component!!.className)
        assertEquals("https://sports.example/back", JsonParser.parseString(intent.data.toString().removePrefix("welrario://")).asJsonArray[1].asJsonObject["url"].asString)
        waitFor { SpUtil.getInstance().getInt("update_time", -1) == 60 }

        // The feed's interval goes from 30 to 45. The regex deletes the object with mId "sports"
        // along with its trailing comma, and the object with mId "10000" along with its leading
        // comma.
        services.recommendationFeed = services.recommendationFeed.replace("\"updateTime\": 30", "\"updateTime\": 45")
            .replace(Regex("""\{\s*"mId": "sports"[^}]*\},?|,\s*\{\s*"mId": "10000"[^}]*\}"""), "")
        background { runBlocking { TvMediaSynchronizer.synchronize(app) } }
        // Sports leaves the channel, but Bookmark stays, and the database still holds 10000 even
        // though the feed no longer lists it.
        assertEquals(listOf("Bookmark", "News"), tv.allPrograms.mapNotNull { it.title }.sorted())
        assertEquals(listOf("10000", "news"), background { TvMediaDatabase.getInstance(app).metadata().findAll() }.map { it.mId }.sorted())
        assertEquals(45, SpUtil.getInstance().getInt("update_time", -1))
        val polling = WorkManager.getInstance(app).getWorkInfosByTag("recommendation").get()
        // Exactly one enqueued polling work remains after the interval changes.
        assertEquals(1, polling.count { it.state == WorkInfo.State.ENQUEUED })
    }

    @Test
    fun watchNextIsPublishedNewestFirstAndASecondRunUpdatesById() {
        startMainActivity()
        waitFor { tv.allWatchNextPrograms.size == 2 }
        // Ordered by last engagement time, newest first; Series is expected to be the newer of the
        // two.
        val programs = tv.allWatchNextPrograms.sortedByDescending { it.lastEngagementTimeUtcMillis }
        assertEquals(listOf("Series", "Movie night"), programs.map { it.title })
        assertEquals(listOf("502", "501"), programs.map { it.contentId })
        assertEquals("welrario://{\"type\":1,\"url\":\"https://series.example/2\",\"key\":\"5\"}",
            Uri.decode(Intent.parseUri(programs[0].intentUri, Intent.URI_INTENT_SCHEME).dataString))

        services.watchNext = services.watchNext.replace("Movie night", "Movie night, part 2")
        // The second run serves the renamed title; the count staying at 2 shows the program is
        // updated by its content id, not added again.
        OBWatchNextTools.requestData(app)
        waitFor { tv.allWatchNextPrograms.any { it.title == "Movie night, part 2" } }
        assertEquals(2, tv.allWatchNextPrograms.size)
    }

    @Test
    fun theLauncherProviderAnswersTheBuiltInListThenTheServersAfterTheDailyRefresh() {
        startMainActivity()
        val uri = Uri.parse("content://com.welrario.shortx.web.g.recommended/getRecommendation")
        // The query runs off the main thread and reads the "data" column of the first row. That
        // JSON's recommendations array is mapped to its img urls.
        fun recommendations() = background {
            app.contentResolver.query(uri, null, null, null, null)!!.use { it.moveToFirst(); it.getString(it.getColumnIndexOrThrow("data")) }
        }.let { JsonParser.parseString(it).asJsonObject["recommendations"].asJsonArray.map { r -> r.asJsonObject["img"].asString } }
        // The first answer is the three-entry built-in list; once the server replies, it becomes
        // the two server entries.
        assertEquals(3, recommendations().size)
        waitFor { recommendations().size == 2 }
        assertEquals(listOf("https://cdn.example/music.png", "https://cdn.example/news.png"), recommendations())
        assertTrue(services.homeScreenRequests.any { it.first == "/api/launcher/recommended" && it.second.contains("pn: Google") })
        // Runs the main-looper tasks due within the next 100 ms before the test ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }
}
