/*
 * Drives the account, adblock and purchase flows through the main activity's JS bridge against
 * Services, which records each account call and purchase notice. A restart is modelled by
 * finishStarted plus newProcess, which wipes MetaXMMCache and reloads it from what was saved, so
 * every check after a restart tests persisted state. setUp clears the recorded traffic so each
 * test sees only its own.
 */
package com.welrario.auth

import android.os.Looper
import android.widget.ImageView
import com.android.billingclient.api.BillingClient
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.gson.JsonParser
import com.welrario.cache.MetaXMMCache
import com.welrario.openinet.PageStandIn
import com.welrario.openinet.store.entity.CollectWebEntity
import com.welrario.openinet.store.finishStarted
import com.welrario.openinet.store.forgetDatabase
import com.welrario.openinet.store.startMainActivity
import com.welrario.openinet.store.waitFor
import com.welrario.openinet.ui.helper.web.JsBridge
import com.welrario.openinet.ui.main.MainActivity
import com.welrario.server.Services
import com.welrario.shortx.web.g.R
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.security.MessageDigest
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    private lateinit var services: Services

    @Before
    fun setUp() {
        forgetDatabase()
        services = Services.start()
        // Clearing these lists keeps the filters and single() checks below from counting an
        // earlier test's calls.
        services.accountCalls.clear()
        services.purchaseNotices.clear()
        newProcess()
    }

    @After
    fun end() {
        // The Google account set by signIn is reset so the next test starts signed out of Google.
        GoogleSignIn.account = null
        finishStarted()
    }

    /* A new process: the app state is what MyApplication loads from what was saved. */
    private fun newProcess() {
        // Each field listed is set back before loadData, so any value seen afterwards came from
        // saved data, not from memory.
        MetaXMMCache.loginResult = null
        MetaXMMCache.loginInfo = null
        MetaXMMCache.headers.clear()
        MetaXMMCache.isBookmarkEnable = false
        MetaXMMCache.isBlockWebSiteEnable = false
        MetaXMMCache.payState = 0
        MetaXMMCache.adblockRules = null
        MetaXMMCache.loadData(RuntimeEnvironment.getApplication())
    }

    /**
     * Runs the main-looper tasks due within the next 300 ms of Robolectric's paused clock, letting
     * posted UI work settle.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))

    private fun start(url: String? = null): Pair<MainActivity, JsBridge> {
        val activity = startMainActivity().get()
        idle()
        PageStandIn.settle(activity)
        if (url != null) {
            activity.currentWebView()!!.loadUrl(url)
            idle()
            PageStandIn.settle(activity)
        }
        // The bridge is the object the web view registered under JsBridge.NAME, so calls on it
        // take the path page scripts would.
        return activity to shadowOf(activity.currentWebView()!!).getJavascriptInterface(JsBridge.NAME) as JsBridge
    }

    private fun signIn(bridge: JsBridge): String {
        // The server is told this ID token belongs to the same email, so its check can pass; the
        // helper then waits for isLogin and returns the token the app kept.
        GoogleSignIn.account = GoogleSignInAccount("1", "viewer@example.com", "Viewer", "google-id-token")
        services.googleAccounts["google-id-token"] = "viewer@example.com"
        bridge.signIn()
        waitFor { MetaXMMCache.isLogin() }
        return MetaXMMCache.loginResult!!.token
    }

    /**
     * Each recorded call is a triple: its first is the path, its second is compared with a token,
     * and its third is searched for body text.
     */
    private fun called(path: String) = services.accountCalls.filter { it.first == path }

    @Test
    fun signInChecksTheTokenSendsItAndARestartSignsInAgain() {
        val (_, bridge) = start()
        val token = signIn(bridge)
        // The token kept in memory must be one the server issued, and it must also be sent as the
        // token header.
        assertTrue(token in services.issuedTokens)
        assertEquals(token, MetaXMMCache.headers["token"])
        assertEquals("viewer@example.com", MetaXMMCache.loginInfo!!.email)

        finishStarted()
        newProcess()
        startMainActivity()
        // With no login in memory, the fresh start must send the saved token to reLogin and end
        // signed in.
        waitFor { called("/api/account/reLogin").any { it.second == token } }
        idle()
        assertTrue(MetaXMMCache.isLogin())
    }

    @Test
    fun withSyncOnABlockedSiteIsPostedAndSignOutUploadsLogsOutAndStaysSignedOut() {
        val (activity, bridge) = start("https://annoying.example/x")
        val token = signIn(bridge)
        bridge.setBookmarkSync(true)
        bridge.setBlockSiteSync(true)
        runBlocking { activity.collectRepository.insert(CollectWebEntity(null, "Example", "https://www.example.com/", null)) }
        activity.initPop()
        // Showing and dismissing the no-access view posts the open site's domain to blockSite/add;
        // the two switch calls must also have been made, counted together.
        activity.noAccessPop.showNoAccessViewAndDismiss()
        waitFor { called("/api/account/blockSite/add").any { it.third.contains("annoying.example") } }
        waitFor { called("/api/account/switch/bookmark").size + called("/api/account/switch/blockSite").size == 2 }

        bridge.signOut()
        waitFor { called("/api/account/logout").isNotEmpty() }
        // By the time logout is recorded, bookmarks and blocked sites have each been uploaded
        // exactly once; single() fails on zero or two uploads.
        assertTrue(called("/api/account/bookmark/update").single().third.contains("https://www.example.com/"))
        assertTrue(called("/api/account/blockSite/update").single().third.contains("annoying.example"))
        waitFor { MetaXMMCache.headers["token"] == "" } // once the server logged it out
        assertFalse(token in services.issuedTokens)
        assertFalse(MetaXMMCache.isLogin())

        finishStarted()
        newProcess()
        // After the restart neither the login nor the block-site switch comes back from saved
        // data.
        assertFalse(MetaXMMCache.isLogin())
        assertFalse(MetaXMMCache.isBlockWebSiteEnable)
    }

    @Test
    fun switchingAdblockOnFetchesTheRulesAndKeepsThem() {
        val (activity, _) = start()
        activity.initPop()
        // Rules fetched at start are cleared, so the later wait passes only if toggling fetched
        // them again.
        waitFor { MetaXMMCache.adblockRules != null } // fetched at the start
        MetaXMMCache.adblockRules = null
        val pop = activity.toolbarFunctionsPop
        repeat(2) { // off, then on again
            pop.showPop()
            pop.contentView.findViewById<ImageView>(R.id.btnFunctionsAdblock).performClick()
            pop.dismiss()
        }
        waitFor { MetaXMMCache.adblockRules != null }
        assertEquals(listOf("ads.example", "tracker.example"), MetaXMMCache.adblockRules!!.domainList)
        finishStarted()
        MetaXMMCache.adblockRules = null
        // Reloading from saved data with memory cleared gives back the same list, so the fetched
        // rules were persisted.
        MetaXMMCache.loadData(RuntimeEnvironment.getApplication())
        assertEquals(listOf("ads.example", "tracker.example"), MetaXMMCache.adblockRules!!.domainList)
    }

    @Test
    fun aPurchaseStaysUnpaidUntilPlayGrantsItThenTheServerIsNotified() {
        val (_, bridge) = start()
        bridge.requestOrder("cursor_gold", "user1", "order-7")
        idle()
        // Before the grant payState is 1 and no notice exists; after it payState becomes 2 and
        // exactly one notice is sent.
        assertEquals(1, MetaXMMCache.payState)
        assertTrue(services.purchaseNotices.isEmpty())

        BillingClient.grantPendingPurchase()
        waitFor { MetaXMMCache.payState == 2 }
        val notice = JsonParser.parseString(services.purchaseNotices.single()).asJsonObject
        assertEquals("cursor_gold", notice.get("productId").asString)
        assertEquals("user1-order-7", notice.get("obfuscatedAccountId").asString)
        val signed = "obfuscatedAccountId=user1-order-7&orderId=${notice.get("orderId").asString}&purchaseTime=${notice.get("purchaseTime").asLong}"
        // sign must be the lowercase hex MD5 of the three fields as key=value pairs joined by
        // ampersands in this order; %02x turns each of the 16 digest bytes into two digits, giving
        // 32.
        val md5 = MessageDigest.getInstance("MD5").digest(signed.toByteArray()).joinToString("") { "%02x".format(it) }
        assertEquals(md5, notice.get("sign").asString)
    }
}
