/*
 * Robolectric tests of the ad flow a page drives through JsBridge's sjkj calls: init and play, the
 * callbacks the page hears, the tracker hits, and VastXmlParser. setUp gives ShadowMediaPlayer two
 * 6-second media entries and clears the tracker hits recorded by Services. start() launches the
 * activity, settles the page and returns it together with its bridge. page() turns the scripts the
 * app runs on the WebView into the list seen; JUnit makes a new instance for each test method, so
 * seen starts empty in every test.
 */
package com.welrario.mediaad.sjkj

import android.media.MediaPlayer
import android.os.Looper
import android.view.View
import com.calrerex.ad.data.VastXmlParser
import com.welrario.openinet.PageStandIn
import com.welrario.openinet.store.finishStarted
import com.welrario.openinet.store.forgetDatabase
import com.welrario.openinet.store.startMainActivity
import com.welrario.openinet.store.waitFor
import com.welrario.openinet.ui.helper.web.JsBridge
import com.welrario.openinet.ui.main.MainActivity
import com.welrario.server.Services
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
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SjkjAdTest {
    private lateinit var services: Services
    private val seen = ArrayList<String>()

    @Before
    fun setUp() {
        forgetDatabase()
        services = Services.start()
        services.adTrackerHits.clear()
        // the host's player knows the low-bitrate media: 6 s each, ready 300 ms after it is asked
        (1..2).forEach {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://api.adserver.example/media/ad$it-400.mp4"),
                ShadowMediaPlayer.MediaInfo(6000, 300))
        }
    }

    @After
    fun end() {
        ShadowMediaPlayer.resetStaticState()
        finishStarted()
    }

    private fun start(): Pair<MainActivity, JsBridge> {
        val activity = startMainActivity().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        PageStandIn.settle(activity)
        return activity to shadowOf(activity.currentWebView()!!).getJavascriptInterface(JsBridge.NAME) as JsBridge
    }

    /* What the app told the page, each call once, as it happens. */
    private fun page(activity: MainActivity): List<String> {
        // The shadow keeps only the latest evaluated script, so page() must be called often. The
        // window.sjkj. prefix is stripped, leaving a call such as onStart(1, 2).
        val last = shadowOf(activity.currentWebView()!!).lastEvaluatedJavascript?.removePrefix("javascript:window.sjkj.")
        // A call equal to the last one kept is not added again, so two identical calls in a row
        // show as one.
        if (last != null && seen.lastOrNull() != last) seen.add(last)
        return seen
    }

    private fun play(activity: MainActivity, bridge: JsBridge, appId: String) {
        bridge.sjkjInit(appId, true, "1", 15, "k1", "k2", "k3")
        bridge.sjkjPlay()
        // The wait returns on the first callback the page hears after init and play.
        waitFor { page(activity).isNotEmpty() }
    }

    @Test
    fun eachAdPlaysInTurnAtItsLowestBitrateWithItsTrackersAndThePageHears() {
        val (activity, bridge) = start()
        play(activity, bridge, "sjkj-demo")
        waitFor { page(activity).last() == "onStart(1, 2)" }
        assertEquals(View.VISIBLE, activity.sjkjAd.adView.visibility)
        // The VAST request is picked from all recorded requests by its path, and its User-Agent is
        // checked.
        val vast = services.requests.first { it.path!!.startsWith("/vast") }
        assertEquals("StandInTV/1.0 (Linux; Android TV)", vast.getHeader("User-Agent"))
        repeat(150) { // 15 s of playing, a tenth of a second at a time
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // Polling page() on every step catches each callback before the next one replaces it.
            page(activity)
        }
        // Two 6-second ads fit within the 15 s, so both complete and onAllComplete follows.
        assertEquals(listOf("onLoading()", "onStart(1, 2)", "onComplete(1, 2)", "onStart(2, 2)", "onAllComplete()"), seen)
        assertEquals(View.GONE, activity.sjkjAd.adView.visibility)
        val events = listOf("impression", "start", "firstQuartile", "midpoint", "thirdQuartile", "complete")
        // Two ads with six events each give the 12 hits awaited, and they must come as all of ad
        // 1's events, then all of ad 2's.
        waitFor { services.adTrackerHits.size >= 12 }
        assertEquals((1..2).flatMap { ad -> events.map { "ad=$ad&event=$it" } }, services.adTrackerHits.toList())
    }

    @Test
    fun aConfigErrorReachesThePageWithItsCodeAndEndPlayStopsAnAd() {
        val (activity, bridge) = start()
        play(activity, bridge, "unknown-app")
        waitFor { page(activity).last().startsWith("onError") }
        // An unknown app id gets code 1001, with the message passed through in quotes.
        assertEquals("onError(1001, \"unknown app\")", seen.last())
        services.adConfigDown = true
        try { // an error status with no body
            play(activity, bridge, "sjkj-demo")
            // The HTTP status, 503, becomes the error code.
            waitFor { page(activity).last().startsWith("onError(503, ") }
        } finally {
            services.adConfigDown = false
        }

        // seen is cleared so that last() reads only this play's calls.
        seen.clear()
        play(activity, bridge, "sjkj-demo")
        waitFor { page(activity).last() == "onStart(1, 2)" }
        bridge.sjkjEndPlay()
        assertEquals(View.GONE, activity.sjkjAd.adView.visibility)
        // Fifteen more looper seconds must bring no new call after onStart, and after a real pause
        // no complete tracker may have been hit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15))
        page(activity)
        assertEquals("onStart(1, 2)", seen.last())
        Thread.sleep(300)
        assertFalse(services.adTrackerHits.any { it.endsWith("complete") })
    }

    @Test
    fun vastParsingKeepsEachAdsTrackersAndMediaAndABrokenReplyGivesNoAds() {
        val xml = """<VAST><Ad><InLine><AdTitle> A </AdTitle><Impression>http://i</Impression><Error>http://e</Error>
            <Tracking event="start">http://s</Tracking>
            <MediaFile bitrate="900" width="1280" height="720">http://m/900</MediaFile>
            <MediaFile bitrate="300" width="640" height="360">http://m/300</MediaFile></InLine></Ad></VAST>"""
        val ad = VastXmlParser().parse(xml).single()
        assertEquals("A", ad.title)
        assertEquals(listOf("http://i"), ad.impressions)
        assertEquals("start" to "http://s", ad.trackingEvents.single().let { it.event to it.url })
        // Media files keep their order in the document, not bitrate order.
        assertEquals(listOf(900 to "http://m/900", 300 to "http://m/300"), ad.mediaFiles.map { it.bitrate to it.url })
        // A cut-off document yields an empty list rather than an exception.
        assertTrue(VastXmlParser().parse("<VAST><Ad>").isEmpty())
        // AdTitle and bitrate are optional
        val bare = VastXmlParser().parse("""<VAST><Ad><Wrapper><MediaFile width="640" height="360">http://m/w</MediaFile></Wrapper></Ad></VAST>""").single()
        // Missing values come back as an empty title and bitrate 0, and a Wrapper's media file is
        // read as well.
        assertEquals("" to 0, bare.title to bare.mediaFiles.single().bitrate)
    }
}
