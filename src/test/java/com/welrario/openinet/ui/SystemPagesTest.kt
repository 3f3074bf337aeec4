/*
 * Calls the JsBridge methods behind the history, bookmark, security and general pages, and checks
 * their JSON answers against the repositories and the page state. start launches the activity and
 * takes the bridge registered under JsBridge.NAME from the WebView's Robolectric shadow. open
 * loads a URL, idles and settles it so the visit is recorded. Answers are parsed with Gson, and
 * titles reduces a JSON array to its title fields.
 */
package com.welrario.openinet.ui

import android.os.Looper
import android.view.View
import com.google.gson.JsonParser
import com.welrario.openinet.PageStandIn
import com.welrario.openinet.store.entity.CollectWebEntity
import com.welrario.openinet.store.entity.NoAccessEntity
import com.welrario.openinet.store.entity.UserSelectUAEntity
import com.welrario.openinet.store.finishStarted
import com.welrario.openinet.store.forgetDatabase
import com.welrario.openinet.store.startMainActivity
import com.welrario.openinet.ui.helper.web.JsBridge
import com.welrario.openinet.ui.main.MainActivity
import com.welrario.openinet.util.OBUrl
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** The history, bookmark, security and general pages, calling window.ob as their scripts do. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class SystemPagesTest {

    @Before
    fun newProcess() = forgetDatabase()

    @After
    fun end() = finishStarted()

    private fun open(activity: MainActivity, url: String) {
        activity.currentWebView()!!.loadUrl(url)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        PageStandIn.settle(activity)
    }

    private fun start(): Pair<MainActivity, JsBridge> {
        val activity = startMainActivity().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        PageStandIn.settle(activity)
        // The bridge is taken from the shadow because Robolectric's WebView runs no script that
        // could call it.
        return activity to shadowOf(activity.currentWebView()!!).getJavascriptInterface(JsBridge.NAME) as JsBridge
    }

    /**
     * Throws if the answer is not an array or if a row lacks a title.
     */
    private fun titles(json: String) = JsonParser.parseString(json).asJsonArray.map { it.asJsonObject["title"].asString }

    @Test
    fun historyPageListsVisitsNewestFirstAPageAtATimeDeletesAndClears() {
        val (activity, bridge) = start()
        // Four loads, one of them the history page itself. The lists below hold only the three web
        // pages, newest first, with titles of the form "Page of" plus the host.
        listOf("https://a.example/", OBUrl.HISTORY_URL(""), "https://b.example/", "https://c.example/").forEach { open(activity, it) }
        // getHistoryList takes an offset and a count: offset 0 with count 2 gives c and b, and
        // offset 2 gives the remaining a.
        assertEquals(listOf("Page of c.example", "Page of b.example"), titles(bridge.getHistoryList(0, 2)))
        val rows = JsonParser.parseString(bridge.getHistoryList(2, 2)).asJsonArray
        assertEquals(listOf("Page of a.example"), rows.map { it.asJsonObject["title"].asString })
        val id = rows[0].asJsonObject["id"].asInt
        assertEquals("https://a.example/", JsonParser.parseString(bridge.getHistory(id)).asJsonObject["url"].asString)
        // One entry is deleted by id and one by URL, which leaves only c. clearHistory then turns
        // the list into the JSON text [].
        bridge.deleteHistory(id)
        bridge.deleteHistoryByUrl("https://b.example/")
        assertEquals(listOf("Page of c.example"), titles(bridge.getHistoryList(0, 10)))
        bridge.clearHistory()
        assertEquals("[]", bridge.getHistoryList(0, 10))
    }

    @Test
    fun bookmarkPageListsRenamesUnrecommendsAndDeletes() {
        val (activity, bridge) = start()
        val repository = activity.collectRepository
        runBlocking {
            // insert returns true when the row is added. The fifth argument marks the second
            // bookmark as a recommendation, so only that one appears in getRecommendationList.
            assertTrue(repository.insert(CollectWebEntity(null, "kept", "https://kept.example/", null)))
            assertTrue(repository.insert(CollectWebEntity(null, "picked", "https://picked.example/", null, true)))
        }
        assertEquals(listOf("kept", "picked"), titles(bridge.getBookmarkList()))
        assertEquals(listOf("picked"), titles(bridge.getRecommendationList()))
        val id = repository.findByUrl("https://kept.example/")!!.id!!
        // A blank name is tried before the real rename; the test checks only that the final title
        // is "renamed".
        bridge.renameBookmark(id, "  ")
        bridge.renameBookmark(id, "renamed")
        assertEquals("renamed", JsonParser.parseString(bridge.getBookmark(id)).asJsonObject["title"].asString)
        // removeRecommendation clears the mark by URL. The bookmark itself stays listed until
        // deleteBookmark and clearBookmarks remove it.
        bridge.removeRecommendation("https://picked.example/")
        assertEquals("[]", bridge.getRecommendationList())
        bridge.deleteBookmark(id)
        assertEquals(listOf("picked"), titles(bridge.getBookmarkList()))
        bridge.clearBookmarks()
        assertEquals("[]", bridge.getBookmarkList())
    }

    @Test
    fun securityPageListsBlockedDomainsAndAnUnblockedPageLoads() {
        val (activity, bridge) = start()
        runBlocking {
            // Twenty domains are accepted and the twenty-first insert returns false, so the block
            // list is capped at 20.
            for (i in 1..20) assertTrue(activity.noAccessRepository!!.insert(NoAccessEntity(null, "site$i.example")))
            assertFalse(activity.noAccessRepository!!.insert(NoAccessEntity(null, "more.example")))
        }
        // An upper-case host still matches the stored lower-case domain and brings up the block
        // view.
        open(activity, "https://SITE7.example/page")
        assertEquals(View.VISIBLE, activity.binding.noAccessView.visibility)
        val domains = JsonParser.parseString(bridge.getBlockedSiteList()).asJsonArray.map { it.asJsonObject["domain"].asString }
        assertEquals((1..20).map { "site$it.example" }, domains)
        // One domain is removed by name and another through a full URL, leaving 18. The site7 page
        // then loads with the block view gone.
        bridge.unblockDomain("site7.example")
        bridge.unblockUrl("https://site8.example/x")
        assertEquals(18, JsonParser.parseString(bridge.getBlockedSiteList()).asJsonArray.size())
        open(activity, "https://site7.example/page")
        assertEquals(View.GONE, activity.binding.noAccessView.visibility)
        assertEquals("https://site7.example/page", activity.currentUrl())
    }

    @Test
    fun generalPageClearsTheKeptUserAgentChoices() {
        val (activity, bridge) = start()
        val repository = activity.userSelectUARepository
        // Stores a collected choice of UA type 0 for kept.example. clearUACollect must leave no
        // collected rows, while the row for the domain survives with its type.
        runBlocking { repository.insert(UserSelectUAEntity(null, "kept.example", 0, "1700000000100", isCollected = true)) }
        bridge.clearUACollect()
        runBlocking {
            assertTrue(repository.findEntitiesByIsCollect(true).isNullOrEmpty())
            assertEquals(0, repository.findEntityByDomain("kept.example")!!.uaType)
        }
    }
}
