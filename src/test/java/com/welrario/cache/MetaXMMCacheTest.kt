/*
 * Checks MetaXMMCache across real program starts: what a first start sets, that saved state
 * survives a restart, and how the ad policy, ad frequency, adblock, login and goods queries
 * answer. A restart is modelled by wiping fields and calling MyApplication.onCreate again; the
 * ad-policy tests seed preferences before that call so the policy is loaded from them.
 */
package com.welrario.cache

import android.content.Context
import com.welrario.adblock.MetaXAdblock
import com.welrario.adblock.MetaXAdblockRule
import com.welrario.auth.http.api.data.MetaXLoginResult
import com.welrario.auth.http.api.data.MetaXLoginResultMember
import com.welrario.auth.http.api.data.MetaXMyGoods
import com.welrario.auth.http.api.data.MetaXMyGoodsParent
import com.welrario.dr.data.MPEvents
import com.welrario.mediaad.http.api.MetaXAdPolicy
import com.welrario.mediaad.http.api.MetaXAdPolicyData
import com.welrario.openinet.MyApplication
import com.welrario.openinet.store.finishStarted
import com.welrario.openinet.store.startMainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MetaXMMCacheTest {

    @After
    fun end() = finishStarted()

    /**
     * Two entries share boot_1 and the lookup test expects the first; web_2 has a 120000 ms gap
     * and a domain list, banner_1 a time_period of 10 with limit_number 2, and boot_1 an empty
     * domain list.
     */
    private fun policyJson(mainSwitch: Int) = """{"data":{"main_switch":$mainSwitch,"list":[
        {"ad_index":"boot_1","ad_server":"first","time_period":0,"real_ad_time_frequnce":0,"block_domains_list":[]},
        {"ad_index":"boot_1","ad_server":"second"},
        {"ad_index":"web_2","ad_server":"web","time_period":0,"real_ad_time_frequnce":120000,"block_domains_list":["www.news.example"]},
        {"ad_index":"banner_1","ad_server":"banner","time_period":10,"limit_number":2}]}}"""

    /** Starts the program on preferences that already hold this ad policy. */
    private fun startWithAdPolicy(mainSwitch: Int) {
        // commit writes synchronously, so the policy is stored before onCreate runs; the tests
        // rely on the program reading adPolicy from metax_app_data.
        RuntimeEnvironment.getApplication().getSharedPreferences("metax_app_data", Context.MODE_PRIVATE)
            .edit().putString("adPolicy", policyJson(mainSwitch)).commit()
        (RuntimeEnvironment.getApplication() as MyApplication).onCreate()
    }

    @Test
    fun firstStartAppliesTheDefaults() {
        startMainActivity()
        assertTrue(MetaXMMCache.isAdblockLoaded())
        assertTrue(MetaXMMCache.isAdblockUse())
        assertEquals(1, MetaXMMCache.policyData!!.mainSwitch)
        assertEquals(1, MetaXMMCache.policyData!!.APPEvent["APPLaunch"])
        assertTrue(MetaXMMCache.mainSwitchEventSet.contains(MPEvents.APP_Home_Launch))
        // The duid has the form MetaXIDTools.generatorDuid builds: aob- and 32 lowercase hex
        // digits.
        assertTrue(DeviceInfo.duid.matches(Regex("aob-[0-9a-f]{32}")))
    }

    @Test
    fun stateSavedByOneStartIsWhatTheNextStartLoads() {
        val activity = startMainActivity()
        val duid = DeviceInfo.duid
        MetaXMMCache.isBookmarkEnable = true
        MetaXMMCache.loginResult = MetaXLoginResult(MetaXLoginResultMember("7", "a@b.example", "Google", 1, 0), "token")
        MetaXMMCache.setAdblockUse(false)
        MetaXMMCache.adblockRules = MetaXAdblockRule(listOf("ads.example"))
        MetaXMMCache.isLeadTrunPageView = "20261213"
        MetaXMMCache.requestLauncherDataTime = "20261212"
        // The activity is paused and stopped before memory is wiped; the checks after onCreate
        // need every value set above to have been saved by then.
        activity.pause().stop()

        // a new process starts with nothing in memory
        MetaXMMCache.isBookmarkEnable = false
        MetaXMMCache.loginResult = null
        MetaXMMCache.adBlockManager = null
        MetaXMMCache.adblockRules = null
        MetaXMMCache.isLeadTrunPageView = ""
        MetaXMMCache.requestLauncherDataTime = ""
        // duid is blanked too, so the equality check below proves it was reloaded rather than
        // generated anew.
        DeviceInfo.duid = ""
        (RuntimeEnvironment.getApplication() as MyApplication).onCreate()

        assertTrue(MetaXMMCache.isBookmarkEnable)
        assertTrue(MetaXMMCache.isLogin())
        assertEquals("Google", MetaXMMCache.loginResult!!.member.source)
        assertTrue(MetaXMMCache.isAdblockLoaded())
        // Turning adblock use off survives the restart while adblock stays loaded.
        assertFalse(MetaXMMCache.isAdblockUse())
        assertEquals(listOf("ads.example"), MetaXMMCache.adblockRules!!.domainList)
        assertEquals("20261213", MetaXMMCache.isLeadTrunPageView)
        assertEquals("20261212", MetaXMMCache.requestLauncherDataTime)
        assertEquals(duid, DeviceInfo.duid)
    }

    @Test
    fun adPolicyIsFoundByIdOnlyUnderItsMainSwitch() {
        startWithAdPolicy(1)
        // boot_1 appears twice in the policy; the lookup returns the entry listed first.
        assertEquals("first", MetaXMMCache.getAdPolicyById("boot_1")!!.ad_server)
        assertNull(MetaXMMCache.getAdPolicyById("no_slot"))

        startWithAdPolicy(0)
        // With main_switch 0 even a listed id finds nothing.
        assertNull(MetaXMMCache.getAdPolicyById("boot_1"))
    }

    @Test
    fun adFrequencyRules() {
        startWithAdPolicy(1)
        val now = System.currentTimeMillis()
        with(MetaXMMCache) {
            val boot = getAdPolicyById("boot_1")!!
            boot.lastShowTime = now
            assertTrue(boot.isNeedShowAd()) // the boot ad skips the gap

            val web = getAdPolicyById("web_2")!!
            web.lastShowTime = now - 60_000
            assertFalse(web.isNeedShowAd()) // its own gap of two minutes has not passed
            web.lastShowTime = now - 121_000
            // At 121000 ms the 120000 ms gap has passed.
            assertTrue(web.isNeedShowAd())

            val banner = getAdPolicyById("banner_1")!!
            banner.firstAdShowTime = now - 60_000
            banner.showCount = 1
            // One show in the window is under limit_number 2.
            assertTrue(banner.isNeedShowAd())
            banner.showCount = 2
            assertFalse(banner.isNeedShowAd()) // two shows in this ten-minute window
            banner.firstAdShowTime = now - 11 * 60_000
            assertTrue(banner.isNeedShowAd()) // the window has passed: a new one opens
            // Opening the new window resets showCount to 0.
            assertEquals(0, banner.showCount)

            assertTrue(web.isNeedCloseByDomain("https://www.news.example/a"))
            assertFalse(web.isNeedCloseByDomain("https://other.example/"))
            // A string that does not parse as a URL gives false.
            assertFalse(web.isNeedCloseByDomain("not a url"))
            assertTrue(boot.isNeedCloseByDomain("https://other.example/")) // no list closes everywhere
        }
    }

    @Test
    fun adblockAsksTheSwitchesAndTheRules() {
        val activity = startMainActivity().get()
        val adblock = MetaXAdblock(activity)
        MetaXMMCache.adblockRules = MetaXAdblockRule(listOf("ads.example"))
        assertTrue(adblock.isInterceptUrl("https://ads.example/x.js"))
        // A rule matches its domain and subdomains under it, but not a host that merely ends in
        // the same letters, so badads.example goes through.
        assertTrue(adblock.isInterceptUrl("https://cdn.ads.example/x.js"))
        assertFalse(adblock.isInterceptUrl("https://badads.example/x.js"))
        MetaXMMCache.adblockRules = null
        // With no rules loaded nothing is intercepted.
        assertFalse(adblock.isInterceptUrl("https://ads.example/x.js"))

        MetaXMMCache.setAdBlockEnable(false)
        assertFalse(MetaXMMCache.isAdblockLoaded())
        assertFalse(MetaXMMCache.isAdblockUse()) // the switch counts only while adblock is offered
        MetaXMMCache.adBlockManager = null
        MetaXMMCache.setAdblockUse(true)
        // With no adBlockManager, asking to use adblock still leaves isAdblockUse false.
        assertFalse(MetaXMMCache.isAdblockUse())
    }

    @Test
    fun loginSyncAndGoodsQueries() {
        startMainActivity()
        MetaXMMCache.loginResult = null
        MetaXMMCache.isBlockWebSiteEnable = true
        // The query needs a login, the block-site switch on and no sync conflict; each case below
        // removes one of the three.
        assertFalse(MetaXMMCache.isLoginedAndBlockSiteSwitchOpenNoConflict())
        MetaXMMCache.loginResult = MetaXLoginResult(MetaXLoginResultMember("7", "a@b.example", "Google", 0, 1), "token")
        assertTrue(MetaXMMCache.isLoginedAndBlockSiteSwitchOpenNoConflict())
        MetaXMMCache.isBlockWebSiteSyncConflict = true
        assertFalse(MetaXMMCache.isLoginedAndBlockSiteSwitchOpenNoConflict())
        MetaXMMCache.isBlockWebSiteSyncConflict = false
        MetaXMMCache.loginResult = MetaXLoginResult(MetaXLoginResultMember("7", "a@b.example", "Google", 0, 1), "")
        // A login result with an empty token does not count as logged in.
        assertFalse(MetaXMMCache.isLogin())

        MetaXMMCache.myGoodsList = null
        // With no goods list the answer is an empty string.
        assertEquals("", MetaXMMCache.getUsedMouse())
        MetaXMMCache.myGoodsList = MetaXMyGoodsParent(listOf(
            MetaXMyGoods("cursor", 0, "https://goods.example/unused.png"),
            MetaXMyGoods("skin", 1, "https://goods.example/skin.png"),
            MetaXMyGoods("cursor", 1, "https://goods.example/used.png")))
        // Only the cursor with state 1 is returned: the unused cursor and the used skin are passed
        // over.
        assertEquals("https://goods.example/used.png", MetaXMMCache.getUsedMouse())
    }
}
