/*
 * Checks the browser toolbar on a TV-sized screen. It covers opening the toolbar with MENU,
 * walking its icons with the D-pad in both text directions, and what its buttons do to bookmarks,
 * tabs, ad blocking, user agent, zoom, the block list, incognito mode and navigation. Each test
 * starts the activity, optionally on a page, presses MENU and clicks icons found by
 * ToolbarHelper.byId. Effects that finish on other threads are polled with waitFor, while looper
 * idling and PageStandIn.settle carry page loads to their end. Shared state touched here, the
 * adblock rules and the default locale, is put back in finally blocks.
 */
package com.welrario.openinet.ui

import android.net.Uri
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.webkit.WebResourceRequest
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welrario.cache.MetaXMMCache
import com.welrario.openinet.PageStandIn
import com.welrario.openinet.store.entity.CollectWebEntity
import com.welrario.openinet.store.finishStarted
import com.welrario.openinet.store.forgetDatabase
import com.welrario.openinet.store.startMainActivity
import com.welrario.openinet.store.waitFor
import com.welrario.openinet.ui.helper.ToolbarHelper
import com.welrario.openinet.ui.helper.ViewHelper
import com.welrario.openinet.ui.helper.web.JsBridge
import com.welrario.openinet.ui.helper.web.WebViewHelper
import com.welrario.openinet.ui.main.MainActivity
import com.welrario.openinet.ui.widget.dialog.AddTabDialog
import com.welrario.openinet.util.DEFAULT_UA_IOS
import com.welrario.openinet.util.Toolbar_ButtonId
import com.welrario.server.Services
import com.welrario.shortx.web.g.R
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class ToolbarTest {

    @Before
    fun newProcess() = forgetDatabase()

    @After
    fun end() = finishStarted()

    /**
     * Moves Robolectric's paused main looper ms of virtual time forward and runs what falls due.
     */
    private fun idle(ms: Long = 300) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * With url null the test stays on the start page. Otherwise that page is loaded and settled
     * first, so the toolbar rows match a normal page.
     */
    private fun start(url: String? = null): MainActivity {
        val activity = startMainActivity().get()
        idle()
        PageStandIn.settle(activity)
        if (url != null) {
            activity.currentWebView()!!.loadUrl(url)
            idle()
            PageStandIn.settle(activity)
        }
        idle()
        return activity
    }


    private fun press(activity: MainActivity, keyCode: Int) {
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, keyCode))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, keyCode))
        idle()
    }

    /**
     * Returns the label of the focused toolbar icon, read from the iconName TextView inside
     * whatever view holds focus. It is null when nothing is focused or the focused view has no
     * such label.
     */
    private fun focusedIcon(activity: MainActivity): String? =
        activity.window.decorView.findFocus()?.findViewById<android.widget.TextView>(R.id.iconName)?.text?.toString()

    /**
     * Looks an icon up by the ordinal of its Toolbar_ButtonId, in the page rows or, with onHome,
     * in the home rows. The !! makes a missing icon fail the test at once.
     */
    private fun icon(activity: MainActivity, id: Toolbar_ButtonId, onHome: Boolean = false): View =
        ToolbarHelper.byId(id.ordinal, activity.binding.toolbar, onHome)!!

    @Test
    fun menuShowsTheRowsOfThePageAndDpadWalksTheEnabledIcons() {
        val activity = start()
        // On the start page MENU shows the home toolbar rows.
        press(activity, KeyEvent.KEYCODE_MENU)
        assertEquals(View.VISIBLE, activity.binding.toolbar.visibility)
        assertEquals(View.VISIBLE, activity.binding.homeToolbar.visibility)
        assertEquals("tabs", focusedIcon(activity)) // back is disabled with no page behind
        press(activity, KeyEvent.KEYCODE_DPAD_LEFT)
        assertEquals("more", focusedIcon(activity)) // the row wraps, skipping back
        press(activity, KeyEvent.KEYCODE_BACK)
        assertEquals(View.GONE, activity.binding.toolbar.visibility)

        // After a real page loads, MENU shows the normal rows, with the page title in the search
        // field and focus on back, since the start page is now behind it.
        activity.currentWebView()!!.loadUrl("https://www.example.com/")
        idle()
        PageStandIn.settle(activity)
        press(activity, KeyEvent.KEYCODE_MENU)
        assertEquals(View.VISIBLE, activity.binding.normalToolbar.visibility)
        assertEquals("Page of www.example.com", activity.binding.etSearch.text.toString())
        assertEquals("back", focusedIcon(activity))
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT)
        assertEquals("home", focusedIcon(activity)) // forward is disabled
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN)
        assertEquals("zoom", focusedIcon(activity)) // the same place in the second row
    }

    /**
     * The star toggles the bookmark for the current URL: the first click adds it and the second
     * removes it. Once twenty other bookmarks exist, a click shows the confirm dialog and the page
     * is not saved.
     */
    @Test
    fun starAddsAndRemovesTheBookmarkAndRefusesPastTwenty() {
        val activity = start("https://star.example/")
        press(activity, KeyEvent.KEYCODE_MENU)
        icon(activity, Toolbar_ButtonId.Toolbar_Bookmark).performClick()
        // Repository writes finish off the main thread, so the test polls until the row appears or
        // goes.
        waitFor { activity.collectRepository.findByUrl("https://star.example/") != null }
        icon(activity, Toolbar_ButtonId.Toolbar_Bookmark).performClick()
        waitFor { activity.collectRepository.findByUrl("https://star.example/") == null }
        // Fills the list to twenty directly through the repository.
        runBlocking { for (i in 1..20) activity.collectRepository.insert(CollectWebEntity(null, "p$i", "https://p$i.example/", null)) }
        icon(activity, Toolbar_ButtonId.Toolbar_Bookmark).performClick()
        waitFor { activity.binding.toolbar.collectConfirmDialog?.visibility == View.VISIBLE }
        assertNull(activity.collectRepository.findByUrl("https://star.example/"))
    }

    /**
     * The tab manager is the AddTabDialog fragment tagged addTab. Clicking a cell in its list
     * opens a new tab and closes the dialog.
     */
    @Test
    fun tabManagerOpensAndSwitchesTabs() {
        val activity = start("https://first.example/")
        press(activity, KeyEvent.KEYCODE_MENU)
        icon(activity, Toolbar_ButtonId.Toolbar_Tabs).performClick()
        idle()
        val dialog = activity.supportFragmentManager.findFragmentByTag("addTab") as AddTabDialog
        val list = dialog.requireView().findViewById<RecyclerView>(R.id.tabList)
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick() // the new-tab cell after tab and delete
        idle()
        PageStandIn.settle(activity)
        // The new tab comes after the first, becomes current at index 1, and the fragment is
        // removed.
        assertEquals(2, activity.webTabs.size)
        assertEquals(1, activity.currentIndex())
        assertNull(activity.supportFragmentManager.findFragmentByTag("addTab"))
    }

    /**
     * A minimal sub-resource request for calling shouldInterceptRequest directly. It is not the
     * main frame and not a redirect, and it is a GET asking for an image, so only the URL differs
     * between calls.
     */
    private fun subResource(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = false
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = mapOf("Accept" to "image/*")
    }

    /**
     * Once the rules are loaded, the test calls the WebViewClient's shouldInterceptRequest for
     * three sub-resources, where a non-null answer means blocked. The ad and tracker hosts are
     * blocked and the page's own stylesheet is not, so the functions panel badge counts 2.
     * Clicking the adblock button turns the feature off, makes the badge invisible and lets every
     * request through.
     */
    @Test
    fun adblockBlocksAndCountsTheRulesRequestsAndThePanelSwitchesItOff() {
        try {
            val activity = start("https://www.example.com/")
            // Rules arrive asynchronously after start; intercepting before they exist would block
            // nothing.
            waitFor { MetaXMMCache.adblockRules != null }
            val view = activity.currentWebView()!!
            val client = shadowOf(view).webViewClient
            val page = listOf("https://ads.example/a.js", "https://tracker.example/b.png", "https://www.example.com/c.css")
            assertEquals(listOf(true, true, false), page.map { client.shouldInterceptRequest(view, subResource(it)) != null })
            press(activity, KeyEvent.KEYCODE_MENU)
            icon(activity, Toolbar_ButtonId.Toolbar_Funtions).performClick()
            idle()
            assertTrue(activity.toolbarFunctionsPop.isShowing)
            val badge = activity.toolbarFunctionsPop.contentView.findViewById<TextView>(R.id.btnFunctionsAdblock_txt)
            assertEquals(View.VISIBLE, badge.visibility)
            assertEquals("2", badge.text.toString())
            activity.toolbarFunctionsPop.contentView.findViewById<View>(R.id.btnFunctionsAdblock).performClick()
            assertFalse(MetaXMMCache.isAdblockUse())
            assertEquals(View.INVISIBLE, badge.visibility)
            assertTrue(page.all { client.shouldInterceptRequest(view, subResource(it)) == null })
        } finally {
            // adblockRules lives on a shared object beyond this activity, so it is cleared even
            // when an assertion fails, which keeps these rules out of later tests.
            MetaXMMCache.adblockRules = null
        }
    }

    @Test
    fun uaChooserStoresTheChoiceForTheDomain() {
        val activity = start()
        // Waits for the iOS agent string and the stored default row, both set up asynchronously at
        // start, before any choice is made.
        waitFor { DEFAULT_UA_IOS.isNotEmpty() && activity.userSelectUARepository.findEntityByDomain("default") != null }
        activity.currentWebView()!!.loadUrl("https://ua.example/page")
        idle()
        PageStandIn.settle(activity)
        press(activity, KeyEvent.KEYCODE_MENU)
        icon(activity, Toolbar_ButtonId.Toolbar_UA).performClick()
        idle()
        assertTrue(activity.uaPop.isShowing)
        // Choosing iOS stores type 0 for ua.example and switches the tab's user agent to
        // DEFAULT_UA_IOS.
        activity.uaPop.contentView.findViewById<View>(R.id.ios).performClick()
        waitFor { activity.userSelectUARepository.findEntityByDomain("ua.example") != null }
        assertEquals(0, activity.userSelectUARepository.findEntityByDomain("ua.example")!!.uaType)
        waitFor { activity.currentUA() == DEFAULT_UA_IOS }

        // a stored choice keeps its collected and no-switch marks when the choice changes
        val stored = activity.userSelectUARepository.findEntityByDomain("ua.example")!!
        // Sets both flags on the stored row through the repository, then reopens the chooser.
        // Picking Android must change uaType to 1 and leave both flags set.
        runBlocking { activity.userSelectUARepository.insert(stored.copy(isCollected = true, isNoSwitchUrl = true)) }
        activity.uaPop.dismiss()
        icon(activity, Toolbar_ButtonId.Toolbar_UA).performClick()
        idle()
        activity.uaPop.contentView.findViewById<View>(R.id.android).performClick()
        waitFor { activity.userSelectUARepository.findEntityByDomain("ua.example")!!.uaType == 1 }
        val kept = activity.userSelectUARepository.findEntityByDomain("ua.example")!!
        assertTrue(kept.isCollected && kept.isNoSwitchUrl)
    }

    @Test
    fun zoomIsKeptPerPageAndDroppedAtHundredPercent() {
        val activity = start("https://zoom.example/")
        press(activity, KeyEvent.KEYCODE_MENU)
        icon(activity, Toolbar_ButtonId.Toolbar_Zoom).performClick()
        idle()
        // One plus step from a fresh page brings WebViewHelper.scale to 6, and closing the popup
        // saves that scale for this URL. One minus step followed by closing deletes the saved row.
        val plus = activity.scalePop.contentView.findViewById<View>(R.id.btnIncrease)
        plus.performClick()
        assertEquals(6, WebViewHelper.scale)
        activity.scalePop.dismiss()
        waitFor { activity.webScaleRepository.findByUrl("https://zoom.example/")?.scale == 6 }
        icon(activity, Toolbar_ButtonId.Toolbar_Zoom).performClick()
        idle()
        activity.scalePop.contentView.findViewById<View>(R.id.btnReduce).performClick()
        activity.scalePop.dismiss()
        waitFor { activity.webScaleRepository.findByUrl("https://zoom.example/") == null }
    }

    /**
     * The block-site popup's checkbox becomes checked once its state loads, and clicking it brings
     * up a confirm view in the content frame. Confirming blocks the domain, shows the block page
     * and closes the popup.
     */
    @Test
    fun blockSiteConfirmAddsTheDomainAndShowsTheBlockPage() {
        val activity = start("https://annoying.example/x")
        press(activity, KeyEvent.KEYCODE_MENU)
        icon(activity, Toolbar_ButtonId.Toolbar_Forbid).performClick()
        idle()
        assertTrue(activity.noAccessPop.isShowing)
        val checkbox = activity.noAccessPop.contentView.findViewById<CheckBox>(R.id.checkboxSEE)
        waitFor { checkbox.isChecked }
        checkbox.performClick()
        waitFor { activity.binding.contentFrameLayout.findViewById<View>(R.id.confirm) != null }
        activity.binding.contentFrameLayout.findViewById<View>(R.id.confirm).performClick()
        waitFor { activity.binding.noAccessView.visibility == View.VISIBLE }
        assertTrue(activity.noAccessRepository!!.isBlockUrl("https://annoying.example/"))
        assertFalse(activity.noAccessPop.isShowing)
    }

    @Test
    fun incognitoSwitchFromThePageClosesEveryTab() {
        val activity = start("https://first.example/")
        // A second tab is opened through the tab helper, so two tabs exist before incognito is
        // switched on.
        activity.tabHelper!!.newTab("https://second.example/")
        idle()
        PageStandIn.settle(activity)
        // Calls the bridge as a page script would. Turning incognito on must leave a single tab
        // showing the home URL.
        val bridge = shadowOf(activity.currentWebView()!!).getJavascriptInterface(JsBridge.NAME) as JsBridge
        bridge.setIncognitoMode(true)
        idle()
        PageStandIn.settle(activity)
        assertEquals(1, activity.webTabs.size)
        assertTrue(ViewHelper.isHomeUrl(activity.currentWebTab.url.get()))
        // Switched back off so the test does not end in incognito mode.
        bridge.setIncognitoMode(false)
        idle()
    }

    @Test
    fun backForwardHomeAndRefreshFromTheToolbar() {
        // Two loads give a history with one page behind. Each toolbar action hides the toolbar, so
        // MENU is pressed again before the next icon.
        val activity = start("https://one.example/")
        activity.currentWebView()!!.loadUrl("https://two.example/")
        idle()
        PageStandIn.settle(activity)
        press(activity, KeyEvent.KEYCODE_MENU)
        icon(activity, Toolbar_ButtonId.Toolbar_Back).performClick()
        idle()
        PageStandIn.settle(activity)
        assertEquals("https://one.example/", activity.currentUrl())
        assertEquals(View.GONE, activity.binding.toolbar.visibility)
        press(activity, KeyEvent.KEYCODE_MENU)
        icon(activity, Toolbar_ButtonId.Toolbar_Forward).performClick()
        idle()
        PageStandIn.settle(activity)
        assertEquals("https://two.example/", activity.currentUrl())
        press(activity, KeyEvent.KEYCODE_MENU)
        // Progress 40 makes the tab count as loading; the refresh icon must then leave progress at
        // 100.
        activity.currentWebTab.process.set(40)
        icon(activity, Toolbar_ButtonId.Toolbar_Refresh).performClick() // while loading it stops
        assertEquals(100, activity.currentWebTab.process.get())
        press(activity, KeyEvent.KEYCODE_MENU)
        icon(activity, Toolbar_ButtonId.Toolbar_Home).performClick()
        idle()
        PageStandIn.settle(activity)
        assertTrue(ViewHelper.isHomeUrl(activity.currentUrl()))
    }

    @Test
    fun rightToLeftWalksTheRowTheOtherWay() {
        val locale = java.util.Locale.getDefault()
        Services.start() // its test certificate is made in the default locale
        // Arabic is a right-to-left locale, so the row's directions swap: right from refresh
        // reaches home and left returns to refresh. The previous locale is restored in finally.
        java.util.Locale.setDefault(java.util.Locale("ar"))
        try {
            val activity = start("https://www.example.com/")
            press(activity, KeyEvent.KEYCODE_MENU)
            icon(activity, Toolbar_ButtonId.Toolbar_Refresh).requestFocus()
            press(activity, KeyEvent.KEYCODE_DPAD_RIGHT)
            assertEquals("home", focusedIcon(activity))
            press(activity, KeyEvent.KEYCODE_DPAD_LEFT)
            assertEquals("refresh", focusedIcon(activity))
        } finally {
            java.util.Locale.setDefault(locale)
        }
    }
}
