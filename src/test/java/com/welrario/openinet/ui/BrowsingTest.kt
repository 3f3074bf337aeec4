/*
 * Drives MainActivity as a user would: start page, url classification, typed urls and history,
 * tabs, the consent page, blocked and failing sites, per-domain user agents, deep links and
 * network loss. Robolectric's WebView loads nothing, so settle idles the main looper, has
 * PageStandIn report page events for every tab with a new url, then idles again so the activity
 * handles them. Each test begins with databases and singletons discarded and ends by finishing
 * what it started. Static switches that a test changes are restored in finally blocks.
 */
package com.welrario.openinet.ui

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.Uri
import android.os.Looper
import android.util.Base64
import android.view.KeyEvent
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import com.welrario.openinet.MyApplication
import com.welrario.openinet.PageStandIn
import com.welrario.openinet.store.entity.NoAccessEntity
import com.welrario.openinet.store.entity.UserSelectUAEntity
import com.welrario.openinet.store.deviceId
import com.welrario.openinet.store.finishStarted
import com.welrario.openinet.store.forgetDatabase
import com.welrario.openinet.store.startMainActivity
import com.welrario.openinet.store.waitFor
import com.welrario.openinet.ui.helper.ViewHelper
import com.welrario.openinet.ui.main.MainActivity
import com.welrario.openinet.util.AES
import com.welrario.openinet.util.DEFAULT_UA_IOS
import com.welrario.openinet.util.OBUrl
import com.welrario.openinet.util.incognitoMode
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.URLDecoder
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BrowsingTest {

    @Before
    fun newProcess() = forgetDatabase()

    @After
    fun end() = finishStarted()

    private fun settle(activity: MainActivity) {
        // The first idle lets queued loads reach the web views, and the second runs whatever the
        // page callbacks posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        PageStandIn.settle(activity)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
    }

    private fun open(activity: MainActivity, url: String) {
        // Loads in the current tab and then settles, so the tab's url, title and progress describe
        // the finished page.
        activity.currentWebView()!!.loadUrl(url)
        settle(activity)
    }

    @Test
    fun startOpensTheHomePageWithTheEncryptedHead() {
        // The ifa value checked below comes from this ANDROID_ID.
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, "android_id", "a1b2c3")
        ViewHelper.noEncryptHeadParam = ""
        val activity = startMainActivity().get()
        settle(activity)
        assertEquals(1, activity.webTabs.size)
        val url = activity.currentWebTab.url.get()!!
        assertTrue(url.startsWith(OBUrl.baseUrl))
        assertTrue(ViewHelper.isHomeUrl(url))
        // The head parameter is URL-decoded as GBK, Base64-decoded and AES-decrypted into plain
        // params.
        val head = URLDecoder.decode(url.substringAfter("head="), "GBK")
        val params = String(AES().decrypt(Base64.decode(head, Base64.DEFAULT))!!)
        assertTrue(params.contains("pn=Google"))
        assertTrue(params.contains("pt="))
        assertTrue(params.contains("ifa=a1b2c3"))
        // Progress is 100 because PageStandIn reports 100 for every page it plays.
        assertEquals(100, activity.currentWebTab.process.get())
    }

    @Test
    fun urlClassification() {
        startMainActivity()
        // With an empty first argument, the home url is the base url followed by "?head=x". It
        // counts as home but not as a system url, while the history url is the reverse.
        val home = OBUrl.getSystemUrl("", "head=x")
        assertTrue(home.endsWith("?head=x"))
        assertTrue(ViewHelper.isHomeUrl(home))
        assertFalse(ViewHelper.isHomeUrl(OBUrl.HISTORY_URL("head=x")))
        assertFalse(ViewHelper.isHomeUrl("https://www.example.com/?a=1"))
        assertTrue(ViewHelper.isSystemUrl(OBUrl.HISTORY_URL("head=x")))
        assertFalse(ViewHelper.isSystemUrl(home))
        assertTrue(ViewHelper.isSystemDomainUrl("https://policy.app-vendor.example/privacy"))
        assertFalse(ViewHelper.isSystemDomainUrl("https://www.example.com/"))
        // A sysua query parameter picks user-agent type 2; without one the result is -1.
        assertEquals(2, ViewHelper.UseUrlSetUA("https://a.example/?sysua=2"))
        assertEquals(-1, ViewHelper.UseUrlSetUA("https://a.example/"))
        // With home404 on, home becomes homeLocal plus the query. The finally block turns it off
        // because this static setting outlives the test.
        OBUrl.setHome404(true)
        try {
            assertEquals(OBUrl.homeLocal + "?head=x", OBUrl.getSystemUrl("", "head=x"))
            assertTrue(ViewHelper.isHomeUrl(OBUrl.homeLocal + "?head=x"))
            assertFalse(ViewHelper.isHomeUrl(OBUrl.HISTORY_URL("head=x")))
        } finally {
            OBUrl.setHome404(false)
        }
    }

    @Test
    fun typedUrlLoadsInTheTabAndGoesToHistory() {
        val activity = startMainActivity().get()
        settle(activity)
        open(activity, "https://www.example.com/page")
        val tab = activity.currentWebTab
        assertEquals("https://www.example.com/page", tab.url.get())
        // The title comes from PageStandIn, "Page of " followed by the host.
        assertEquals("Page of www.example.com", tab.title.get())
        assertEquals(100, tab.process.get())
        // The secret page is opened between the incognito switches, so the history keeps only the
        // first page.
        incognitoMode.set(true)
        settle(activity)
        open(activity, "https://secret.example/")
        incognitoMode.set(false)
        settle(activity)
        assertEquals(listOf("https://www.example.com/page"),
            activity.historyRepository!!.queryHistory(0, 10).map { it.url })
    }

    @Test
    fun tabsOpenSwitchAndClose() {
        val activity = startMainActivity().get()
        settle(activity)
        val tabs = activity.tabHelper!!
        // The new tab becomes current at index 1.
        assertTrue(tabs.newTab("https://a.example/"))
        settle(activity)
        assertEquals(2, activity.webTabs.size)
        assertEquals(1, activity.currentIndex())
        assertEquals("https://a.example/", activity.currentUrl())
        for (i in 3..6) assertTrue(tabs.newTab("https://t$i.example/"))
        // Tabs 3 to 6 bring the total to six, and a seventh is refused.
        assertFalse(tabs.newTab("https://seventh.example/"))
        assertEquals(6, activity.maxTab)
        tabs.switchTab(1)
        assertEquals("https://a.example/", activity.currentUrl())
        // With tab 1 removed, the tabs after it shift down, so t3, formerly at index 2, is shown.
        // maxTab stays 6.
        tabs.deleteTabShowNearByTab(1, true)
        assertEquals(5, activity.webTabs.size)
        assertEquals("https://t3.example/", activity.currentUrl())
        assertEquals(6, activity.maxTab)
    }

    @Test
    fun withoutConsentTheNextStartShowsTheGdprPageAsTheToolTab() {
        val services = com.welrario.server.Services.start()
        val policy = services.policy
        // The served policy is changed so that LimitSelect is 0; the finally block restores it.
        services.policy = policy.replace("\"LimitSelect\": 1", "\"LimitSelect\": 0")
        try {
            settle(startMainActivity().get())
            val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("POLICY", Context.MODE_PRIVATE)
            // Waits until the app has saved the changed policy under POLICY before the second
            // start.
            waitFor { prefs.getString("POLICY", null)?.contains("\"LimitSelect\": 0") == true }
            // The first activity is finished before the application is started again.
            finishStarted()
            (RuntimeEnvironment.getApplication() as MyApplication).onCreate() // the next start
            val activity = startMainActivity().get()
            settle(activity)
            assertEquals(1, activity.webTabs.size)
            // On this start the only tab is a tool tab showing the policy page.
            assertTrue(activity.currentWebTab.isToolTab)
            assertEquals("https://policy.vendor.example/staticPage/v2_0/", activity.currentUrl())
            // A full menu press, down and up, leaves the toolbar gone while the tool tab is shown.
            activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU))
            activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU))
            settle(activity)
            assertEquals(View.GONE, activity.binding.toolbar.visibility)
        } finally {
            services.policy = policy
        }
    }

    @Test
    fun blockedSiteShowsTheBlockPageAndAFailingPageTheErrorOverlay() {
        val activity = startMainActivity().get()
        settle(activity)
        // Stores the domain as blocked before it is opened.
        runBlocking { activity.noAccessRepository!!.insert(NoAccessEntity(domain = "blocked.example")) }
        open(activity, "https://blocked.example/a")
        assertEquals(View.VISIBLE, activity.binding.noAccessView.visibility)
        assertTrue(activity.isNoAccessMode())

        open(activity, "https://down.example/")
        // A domain that is not blocked hides the block view again.
        assertEquals(View.GONE, activity.binding.noAccessView.visibility)
        val webView = activity.currentWebView()!!
        // Nothing really fails to load here, so a main-frame request and a host-lookup error are
        // built and passed to the web view's client directly.
        val request = object : WebResourceRequest {
            override fun getUrl() = Uri.parse("https://down.example/")
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        val error = object : WebResourceError() {
            override fun getErrorCode() = android.webkit.WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "host lookup"
        }
        shadowOf(webView).webViewClient.onReceivedError(webView, request, error)
        assertTrue(webView.isErrorViewShow())
    }

    @Test
    fun domainWithAStoredChoiceLoadsWithThatUserAgent() {
        val activity = startMainActivity().get()
        val end = System.currentTimeMillis() + 10_000
        // Polls until the iOS user agent is loaded and the default choice is seeded, idling the
        // looper fully on each pass; it fails after ten seconds.
        while (DEFAULT_UA_IOS.isEmpty() || activity.userSelectUARepository.findEntityByDomain("default") == null) {
            check(System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // Type 0 for this domain loads with DEFAULT_UA_IOS, while another domain gets the type 2
        // default detail.
        runBlocking { activity.userSelectUARepository.insert(UserSelectUAEntity(null, "ios.example", 0, "1700000000000")) }
        settle(activity)
        open(activity, "https://ios.example/")
        assertEquals(DEFAULT_UA_IOS, activity.currentUA())
        open(activity, "https://other.example/")
        assertEquals(activity.uaMappingRepository.getUADetail(2, "default"), activity.currentUA())
    }

    @Test
    fun deepLinkOpensItsUrl() {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("welrario://{\"type\":1,\"url\":\"https://watch.example/v\",\"key\":\"\"}"))
            .setClass(RuntimeEnvironment.getApplication(), MainActivity::class.java)
        // The activity is built with its own intent, so it is not added to started; deviceId sets
        // up the host, and the controller is destroyed at the end.
        deviceId()
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        val activity = controller.get()
        settle(activity)
        assertEquals("https://watch.example/v", activity.currentWebTab.url.get())

        // A JSON array of two entries; afterwards there are two tabs, and the current one shows
        // the first entry's url.
        controller.newIntent(Intent(Intent.ACTION_VIEW,
            Uri.parse("welrario://[{\"type\":3,\"url\":\"https://second.example/\",\"key\":\"k\"},{\"type\":1,\"url\":\"https://back.example/\",\"key\":\"\"}]")))
        settle(activity)
        assertEquals(2, activity.webTabs.size)
        assertEquals("https://second.example/", activity.currentWebTab.url.get())
        controller.pause().stop().destroy()
    }

    @Test
    fun networkLostShowsTheDisconnectedDialog() {
        val activity = startMainActivity().get()
        settle(activity)
        val manager = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = manager.activeNetwork!!
        // Reports the active network as lost to every registered callback, which shows
        // DisconnectedDialog; onAvailable then removes it.
        shadowOf(manager).networkCallbacks.forEach { it.onLost(network) }
        settle(activity)
        assertNotNull(activity.supportFragmentManager.findFragmentByTag("DisconnectedDialog"))
        shadowOf(manager).networkCallbacks.forEach { it.onAvailable(network) }
        settle(activity)
        assertNull(activity.supportFragmentManager.findFragmentByTag("DisconnectedDialog"))
    }
}
