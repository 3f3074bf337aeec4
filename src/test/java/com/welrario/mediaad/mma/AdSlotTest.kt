package com.welrario.mediaad.mma

import android.net.Uri
import android.os.Looper
import android.view.KeyEvent
import android.webkit.WebResourceRequest
import android.view.View
import android.widget.TextView
import com.quanebex.ad.videoplayer.AdVideoPlayer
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
        services.adPolicy = File("stubs/server/data/adpolicy.json").readText()
        services.noFill = false
        ShadowMediaPlayer.resetStaticState()
        finishStarted()
    }

    private fun seconds(n: Int) = repeat(n * 10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }

    private fun hits(event: String) = services.mmaTrackerHits.count { it.endsWith("e=$event") }

    @Test
    fun theBootAdPlaysOverTheSplashWithItsTrackersAndTheSplashClosesAtTheEnd() {
        val activity = startMainActivity().get()
        val player = activity.findViewById<AdVideoPlayer>(R.id.player_view_mma)
        waitFor { player.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, activity.binding.brandLogo.visibility)
        seconds(5)
        assertTrue(player.findViewById<TextView>(R.id.tv_count_down).text.isNotEmpty())
        seconds(11)
        waitFor { activity.binding.brandLogo.visibility == View.GONE }
        waitFor { listOf("impression", "start", "firstQuartile", "midpoint", "thirdQuartile", "complete").all { hits(it) == 1 } }
    }

    private fun closedFor(reason: String) = services.drEvents.any { it.contains("Ads_Boot_Player_Close") && it.contains(reason) }

    @Test
    fun noFillOrAPolicyThatSaysNoClosesTheBootSlotAtOnceWithItsReason() {
        services.noFill = true
        val activity = startMainActivity().get()
        waitFor { activity.binding.brandLogo.visibility == View.GONE }
        waitFor { closedFor("AdServerNotFill") }
        assertTrue(services.mmaTrackerHits.any { it.contains("e=nofill&c=303") })
        finishStarted()

        MetaXMMCache.isFistAdPolicy = true
        services.adPolicy = services.adPolicy.replace("\"main_switch\": 1", "\"main_switch\": 0")
        val second = startMainActivity().get()
        waitFor { second.binding.brandLogo.visibility == View.GONE }
        waitFor { closedFor("AdAbordByPolicy") }
    }

    /* What a page's frame asks for: its own page. */
    private fun framePage(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = false
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = mapOf("Accept" to "text/html")
    }

    @Test
    fun aFramePageBringsTheBannerAndThePagesActionsDriveTheWebSlot() {
        services.adPolicy = services.adPolicy.replace("\"ad_index\": \"boot_1\"", "\"ad_index\": \"boot_off\"")
        val activity = startMainActivity().get()
        waitFor { activity.binding.brandLogo.visibility == View.GONE }
        val view = activity.currentWebView()!!
        val client = shadowOf(view).webViewClient
        client.shouldInterceptRequest(view, framePage("https://frame.example/page"))
        val banner = activity.findViewById<AdVideoPlayer>(R.id.ob_banner_mma)
        waitFor { banner.visibility == View.VISIBLE }
        client.onPageStarted(view, "https://next.example/", null)
        assertEquals(View.INVISIBLE, banner.visibility)

        val bridge = shadowOf(view).getJavascriptInterface(JsBridge.NAME) as JsBridge
        bridge.adAction(0)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.web_mma_base).visibility)
        val web = activity.findViewById<AdVideoPlayer>(R.id.ob_web_mma)
        waitFor { web.visibility == View.VISIBLE }
        val tabs = activity.webTabs.size
        listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP).forEach { activity.dispatchKeyEvent(KeyEvent(it, KeyEvent.KEYCODE_DPAD_CENTER)) }
        assertEquals(tabs + 1, activity.webTabs.size) // OK opened the ad's landing page in a tab
        assertTrue(activity.currentWebView()!!.url!!.startsWith("https://landing.example/ad-web_2"))
        assertEquals(View.INVISIBLE, web.visibility)
        bridge.adAction(1)
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.web_mma_base).visibility)
        bridge.adAction(2)
        waitFor { closedFor("AdPlaySkip") }
    }
}
