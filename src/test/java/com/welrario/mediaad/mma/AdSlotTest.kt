/*
 * Robolectric tests of the video ad slots: the boot ad over the splash, the banner brought by a
 * frame page, and the web slot driven through JsBridge.adAction, along with the ad SDK's cache and
 * VAST handling. setUp clears the tracker hits, VAST requests and analytics events recorded by
 * Services, resets MetaXMMCache's isFistAdPolicy flag and adPolicy, and gives ShadowMediaPlayer a
 * 15-second media entry per slot. end restores the Services policy, fill and delay settings and
 * the player's static state. Results are read from Services: tracker URLs are counted by their e=
 * event, and close reasons are found in the recorded Ads_Boot_Player_Close events. Time moves by
 * idling the main looper, with real sleeps where other threads must catch up.
 */
package com.welrario.mediaad.mma

import android.net.Uri
import android.os.Looper
import android.view.KeyEvent
import android.webkit.WebResourceRequest
import android.view.View
import android.widget.TextView
import com.quanebex.ad.manager.AdCacheManager
import com.quanebex.ad.request.AdLoader
import com.quanebex.ad.vastcore.AdBean
import com.quanebex.ad.videoplayer.AdVideoPlayer
import org.robolectric.RuntimeEnvironment
import kotlin.concurrent.thread
import com.welrario.cache.MetaXMMCache
import com.welrario.openinet.store.finishStarted
import com.welrario.openinet.store.forgetDatabase
import com.welrario.openinet.store.startMainActivity
import com.welrario.openinet.store.waitFor
import com.welrario.openinet.ui.helper.web.JsBridge
import com.welrario.openinet.ui.main.MainActivity
import com.welrario.server.Services
import com.welrario.shortx.web.g.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AdSlotTest {
    private lateinit var services: Services

    @Before
    fun setUp() {
        forgetDatabase()
        services = Services.start()
        services.mmaTrackerHits.clear()
        services.vastRequests.clear()
        services.drEvents.clear()
        MetaXMMCache.isFistAdPolicy = true
        MetaXMMCache.adPolicy = null
        // the host's player knows each slot's 15 s ad, ready 200 ms after it is asked
        listOf("boot_1", "banner_1", "web_2").forEach {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://rtb.adhub.example/media/$it-15s.mp4"),
                ShadowMediaPlayer.MediaInfo(15000, 200))
        }
    }

    @After
    fun end() {
        // Tests edit services.adPolicy in place, so it is reread from the policy file before the
        // next test.
        services.adPolicy = File("stubs/server/data/adpolicy.json").readText()
        services.noFill = false
        services.vastDelayMs = 0
        ShadowMediaPlayer.resetStaticState()
        finishStarted()
    }

    /**
     * Idles the looper n seconds in 100 ms steps so timers posted along the way run in order;
     * seconds(5) is 50 idles.
     */
    private fun seconds(n: Int) = repeat(n * 10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }

    /**
     * Counts recorded tracker URLs whose text ends with e= and the event name.
     */
    private fun hits(event: String) = services.mmaTrackerHits.count { it.endsWith("e=$event") }

    @Test
    fun theBootAdPlaysOverTheSplashWithItsTrackersAndTheSplashClosesAtTheEnd() {
        val activity = startMainActivity().get()
        val player = activity.findViewById<AdVideoPlayer>(R.id.player_view_mma)
        // The player becomes visible while the splash's brand logo is still showing beneath it.
        waitFor { player.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, activity.binding.brandLogo.visibility)
        // Five seconds in, the countdown has text; eleven more take playback past the 15-second
        // media, after which the splash must close.
        seconds(5)
        assertTrue(player.findViewById<TextView>(R.id.tv_count_down).text.isNotEmpty())
        seconds(11)
        waitFor { activity.binding.brandLogo.visibility == View.GONE }
        // Each of the six tracking events must fire exactly once over the whole play.
        waitFor { listOf("impression", "start", "firstQuartile", "midpoint", "thirdQuartile", "complete").all { hits(it) == 1 } }
    }

    /**
     * An analytics event string counts when it contains both the boot close event name and the
     * given reason.
     */
    private fun closedFor(reason: String) = services.drEvents.any { it.contains("Ads_Boot_Player_Close") && it.contains(reason) }

    @Test
    fun noFillAPolicyThatSaysNoOrATimeoutClosesTheBootSlotWithItsReason() {
        services.noFill = true
        val activity = startMainActivity().get()
        waitFor { activity.binding.brandLogo.visibility == View.GONE }
        waitFor { closedFor("AdServerNotFill") }
        // No fill also fires a tracker with nofill and code 303.
        assertTrue(services.mmaTrackerHits.any { it.contains("e=nofill&c=303") })
        // Each part finishes the activity and sets isFistAdPolicy again, so every start is a new
        // launch against the edited policy.
        finishStarted()

        MetaXMMCache.isFistAdPolicy = true
        // With main_switch set to 0 in the policy text, the slot must close with AdAbordByPolicy.
        services.adPolicy = services.adPolicy.replace("\"main_switch\": 1", "\"main_switch\": 0")
        val second = startMainActivity().get()
        waitFor { second.binding.brandLogo.visibility == View.GONE }
        waitFor { closedFor("AdAbordByPolicy") }
        finishStarted()

        MetaXMMCache.isFistAdPolicy = true
        services.adPolicy = File("stubs/server/data/adpolicy.json").readText()
        services.vastDelayMs = 6000 // later than the slot waits for its server
        val third = startMainActivity().get()
        waitFor { third.binding.brandLogo.visibility == View.GONE }
        waitFor { closedFor("AdServerOverTime") }
    }

    private fun press(activity: MainActivity, key: Int) =
        listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP).forEach { activity.dispatchKeyEvent(KeyEvent(it, key)) }

    /* What a page's frame asks for: its own page. */
    private fun framePage(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        // Marking the request as not for the main frame and asking for HTML describes a sub-frame
        // page.
        override fun isForMainFrame() = false
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = mapOf("Accept" to "text/html")
    }

    @Test
    fun aFramePageBringsTheBannerAndThePagesActionsDriveTheWebSlotWithItsSkipAndLanding() {
        // The boot slot's ad_index is changed from boot_1 to boot_off, so the test does not sit
        // through a boot ad and only waits for the splash to close.
        services.adPolicy = services.adPolicy.replace("\"ad_index\": \"boot_1\"", "\"ad_index\": \"boot_off\"")
        val activity = startMainActivity().get()
        waitFor { activity.binding.brandLogo.visibility == View.GONE }
        val view = activity.currentWebView()!!
        val client = shadowOf(view).webViewClient
        // The return value is ignored; the banner is expected to appear as a result of the
        // request.
        client.shouldInterceptRequest(view, framePage("https://frame.example/page"))
        val banner = activity.findViewById<AdVideoPlayer>(R.id.ob_banner_mma)
        waitFor { banner.visibility == View.VISIBLE }
        client.onPageStarted(view, "https://next.example/", null)
        // A new page start hides the banner at once, with no wait.
        assertEquals(View.INVISIBLE, banner.visibility)

        val bridge = shadowOf(view).getJavascriptInterface(JsBridge.NAME) as JsBridge
        // adAction(0) shows the web slot's base view at once, and its player later.
        bridge.adAction(0)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.web_mma_base).visibility)
        val web = activity.findViewById<AdVideoPlayer>(R.id.ob_web_mma)
        waitFor { web.visibility == View.VISIBLE }
        press(activity, KeyEvent.KEYCODE_BACK)
        assertEquals(View.VISIBLE, web.visibility) // not before its skip offset
        // Six seconds take playback past the skip offset, so the second BACK hides the player.
        seconds(6)
        press(activity, KeyEvent.KEYCODE_BACK)
        assertEquals(View.INVISIBLE, web.visibility)

        seconds(10) // the skipped ad ends unseen; the slot's next ad may come five minutes on
        // Moving the slot's lastShowTime back by 300,000 ms makes the interval count as passed
        // without waiting in real time.
        MetaXMMCache.getAdPolicyById("web_2")!!.lastShowTime -= 300_000
        bridge.adAction(0)
        waitFor { web.visibility == View.VISIBLE }
        val tabs = activity.webTabs.size
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER)
        assertEquals(tabs + 1, activity.webTabs.size) // OK opened the ad's landing page in a tab
        assertTrue(activity.currentWebView()!!.url!!.startsWith("https://landing.example/ad-"))
        assertEquals(View.INVISIBLE, web.visibility)
        // adAction(1) hides the base view; adAction(2) must then close the slot with the
        // AdPlaySkip reason.
        bridge.adAction(1)
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.web_mma_base).visibility)
        bridge.adAction(2)
        waitFor { closedFor("AdPlaySkip") }
    }

    /* An ad as an earlier run left it in the SDK's cache: its seconds, price and expiry. */
    private fun cached(id: String, seconds: Int, price: Float, expires: Long) = AdBean().apply {
        this.id = id
        place = 3
        sequence = listOf(1)
        url = listOf("https://rtb.adhub.example/media/boot_1-15s.mp4")
        clickurl = listOf("https://landing.example/$id")
        skipOffset = listOf(-1)
        duration = listOf(seconds)
        this.price = price
        this.expires = expires
        // The error tracker carries the [ERRORCODE] macro, and the checks below match the
        // filled-in code as c= and the number.
        vast_track = listOf("""{"1":[{"adid":"$id","msecValue":0,"secType":0,"trackurl":"https://rtb.adhub.example/t?ad=$id&e=error&c=[ERRORCODE]"}]}""")
    }

    /**
     * The SDK's loader is set up and the ads saved on a separate thread, which is joined before
     * the test goes on.
     */
    private fun seed(vararg ads: AdBean) = thread {
        AdLoader.getInstance().init(RuntimeEnvironment.getApplication())
        ads.forEach { AdCacheManager.getInstance().saveAdData(it) }
    }.join()

    @Test
    fun aFullCacheServesTheSlotWithoutAskingAndAnExpiredAdReports408AtTheStart() {
        val later = System.currentTimeMillis() + 600_000
        // Five 10-second ads valid for ten more minutes, plus one that expired a minute ago.
        seed(*(1..5).map { cached("kept-$it", 10, 1f, later) }.toTypedArray(), cached("old", 10, 1f, System.currentTimeMillis() - 60_000))
        val activity = startMainActivity().get()
        // The expired ad is reported through its own error tracker with 408.
        waitFor { services.mmaTrackerHits.contains("ad=old&e=error&c=408") }
        waitFor { activity.findViewById<AdVideoPlayer>(R.id.player_view_mma).visibility == View.VISIBLE }
        // No VAST request means the slot was filled from the cache alone.
        assertTrue(services.vastRequests.isEmpty())
    }

    @Test
    fun theCacheOffersTheBestPricedSetThatFitsTheDuration() {
        val later = System.currentTimeMillis() + 600_000
        seed(cached("a", 10, 2f, later), cached("b", 15, 2f, later), cached("c", 20, 1f, later), cached("d", 30, 3f, later))
        val cache = AdCacheManager.getInstance()
        var offers: List<List<String>?> = emptyList()
        // The last two arguments are the shortest and longest total in seconds, and each answer is
        // the cached set whose durations fit with the highest summed price. For 31 to 40, b plus c
        // gives 35 s for 3, but a plus d gives 40 s for 5 and wins. The calls run on a joined
        // thread.
        thread { offers = listOf(cache.getValidAdIds(0, 5, 30), cache.getValidAdIds(0, 5, 20), cache.getValidAdIds(0, 31, 40), cache.getValidAdIds(0, 5, 9)) }.join()
        assertEquals(listOf("a", "b"), offers[0]) // 25 s for 4
        assertEquals(listOf("a"), offers[1]) // b is as dear: the first stays
        assertEquals(listOf("a", "d"), offers[2]) // from 31 s: d alone is too short, a+b too, a with d is 40 s for 5
        assertEquals(null, offers[3]) // nothing is short enough
    }

    /**
     * Builds one InLine ad with an error tracker using [ERRORCODE], a CPM price, an Expires of 600
     * padded with spaces, and the given duration and media files.
     */
    private fun inline(id: String, duration: String, media: String) =
        """<Ad id="$id"><InLine><AdSystem>s</AdSystem><AdTitle>$id</AdTitle><Error>https://rtb.adhub.example/t?ad=$id&amp;e=error&amp;c=[ERRORCODE]</Error>""" +
            """<Pricing model="CPM" currency="USD">1.00</Pricing><Expires> 600 </Expires><Creatives><Creative><Linear><Duration>$duration</Duration>""" +
            """<MediaFiles>$media</MediaFiles></Linear></Creative></Creatives></InLine></Ad>"""

    @Test
    fun aWebSlotStoppedBeforeItsAdShowsIsNotTimedOutAsWellLater() {
        services.adPolicy = services.adPolicy.replace("\"ad_index\": \"boot_1\"", "\"ad_index\": \"boot_off\"")
        // the ad's media takes a minute to get ready
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://rtb.adhub.example/media/web_2-15s.mp4"), ShadowMediaPlayer.MediaInfo(15000, 60_000))
        val activity = startMainActivity().get()
        waitFor { activity.binding.brandLogo.visibility == View.GONE }
        val bridge = shadowOf(activity.currentWebView()!!).getJavascriptInterface(JsBridge.NAME) as JsBridge
        bridge.adAction(0)
        // A startPrepareMs above zero shows the web player began preparing; the media here needs
        // 60 s, so it is not ready within the wait below.
        waitFor { activity.findViewById<AdVideoPlayer>(R.id.ob_web_mma).startPrepareMs > 0 } // the player has started on it
        val end = System.currentTimeMillis() + 40_000
        // Each round advances both the looper and real time by 100 ms, for at most 40 s of wall
        // time, until the AdPlayerError close is recorded.
        while (!closedFor("AdPlayerError")) { // with no word from the player for 25 s, its watchdog stops it
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(100)
        }
        // After 160 more looper seconds and a short real pause, no AdPlayOverTime close may appear
        // for the already stopped slot.
        seconds(160) // past the start's three-minute timeout
        Thread.sleep(500)
        assertFalse(closedFor("AdPlayOverTime"))
    }

    /**
     * One MP4 MediaFile of the given size at bitrate 800.
     */
    private fun mp4(url: String, w: Int, h: Int) = """<MediaFile type="video/mp4" width="$w" height="$h" bitrate="800">$url</MediaFile>"""

    @Test
    fun vastRulesPickTheNearestMp4DropAdsWithoutOneOrWithoutDurationAndKeepTheExpiry() {
        val near = "https://rtb.adhub.example/media/near.mp4"
        val second = "https://rtb.adhub.example/media/second.mp4"
        listOf(near, second).forEach { ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(it), ShadowMediaPlayer.MediaInfo(10000, 200)) }
        // Four ads: first offers a 1920x1080 and a 330x480 MP4, webm has only a WebM file, still
        // has a zero duration, and second has a single 320x470 MP4.
        services.vastReply = """<VAST version="3.0">""" +
            inline("first", "00:00:10", mp4("https://rtb.adhub.example/media/big.mp4", 1920, 1080) + mp4(near, 330, 480)) +
            inline("webm", "00:00:10", """<MediaFile type="video/webm" width="320" height="470">https://rtb.adhub.example/media/a.webm</MediaFile>""") +
            inline("still", "00:00:00", mp4(near, 320, 470)) +
            inline("second", "00:00:10", mp4(second, 320, 470)) + "</VAST>"
        try {
            val started = System.currentTimeMillis()
            startMainActivity()
            // webm must be dropped with code 403 and still with 202, each through its own error
            // tracker.
            waitFor { services.mmaTrackerHits.containsAll(listOf("ad=webm&e=error&c=403", "ad=still&e=error&c=202")) }
            var rows: List<AdBean> = emptyList()
            // The SDK's ad table is queried on a joined thread and polled until a row exists.
            waitFor { thread { rows = com.quanebex.ad.cache.AdDataHelper.getInstance().getDAO<com.quanebex.ad.cache.AdDataDao>("addata_table").query() }.join(); rows.isNotEmpty() }
            val ad = rows.single()
            assertEquals("second", ad.id) // one row for the reply, under its last good ad
            // The row lists the chosen media of both kept ads in order, and from first it is near
            // and not big.
            assertEquals(listOf(near, second), ad.url)
            // Expires was 600 s, so the stored time must fall about 600,000 ms after the reply;
            // the lower bound allows up to 10 s before the test started.
            assertTrue(ad.expires in started + 590_000..System.currentTimeMillis() + 600_000)
        } finally {
            services.vastReply = null
        }
    }
}
