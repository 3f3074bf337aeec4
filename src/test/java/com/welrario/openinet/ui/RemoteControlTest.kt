/*
 * Drives the main activity with remote-control key events under Robolectric on a landscape TV
 * configuration, and checks how the control mode manager reacts. It covers the virtual mouse,
 * page-turning mode, focus walking on the block page, media keys and the custom key file. Each
 * test starts from a forgotten database and finishes the started activity afterwards. Time moves
 * only when the main looper is idled, and PageStandIn.settle runs after each load so the page is
 * finished before keys are sent. The custom key test changes top-level globals and puts them back
 * at its end.
 */
package com.welrario.openinet.ui

import android.os.Looper
import android.view.KeyEvent
import android.view.View
import com.welrario.openinet.PageStandIn
import com.welrario.openinet.control.FOCUS_MODE
import com.welrario.openinet.control.PAGE_TURNING_MODE
import com.welrario.openinet.control.VIRTUAL_MOUSE_MODE
import com.welrario.openinet.store.entity.NoAccessEntity
import com.welrario.openinet.store.finishStarted
import com.welrario.openinet.store.forgetDatabase
import com.welrario.openinet.store.startMainActivity
import com.welrario.openinet.ui.main.MainActivity
import com.welrario.openinet.control.codeMap
import com.welrario.openinet.control.customNameMap
import com.welrario.openinet.control.getConfigPath
import com.welrario.openinet.control.hasCustomKey
import com.welrario.openinet.control.initCustomKeyConfig
import com.welrario.openinet.control.tabMaxCount
import kotlinx.coroutines.runBlocking
import java.io.File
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

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class RemoteControlTest {

    @Before
    fun newProcess() = forgetDatabase()

    @After
    fun end() = finishStarted()

    /**
     * Advances Robolectric's paused main looper by ms of virtual time and runs every task due in
     * that span; 300 ms is the default settle after each step.
     */
    private fun idle(ms: Long = 300) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Starts the activity and lets the start page settle, then loads url and settles again, so the
     * control mode the test sees is the one set for url rather than for the start page.
     */
    private fun onPage(url: String): MainActivity {
        val activity = startMainActivity().get()
        idle()
        PageStandIn.settle(activity)
        activity.currentWebView()!!.loadUrl(url)
        idle()
        PageStandIn.settle(activity)
        idle()
        return activity
    }

    /**
     * Sends a down-up pair, as a quick remote press, then idles so anything the key posted runs
     * before the next assertion.
     */
    private fun press(activity: MainActivity, keyCode: Int) {
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, keyCode))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, keyCode))
        idle()
    }

    /**
     * Holds DPAD_RIGHT across 400 ms of looper time so the mouse moves, then checks that it is
     * shown and its x grew. After 11 s of idling with no key, the mouse must be hidden.
     */
    @Test
    fun dpadMovesTheVirtualMouseWhichHidesAfterItsTime() {
        val activity = onPage("https://www.example.com/")
        val control = activity.controlModeManager
        assertEquals(VIRTUAL_MOUSE_MODE, control.controlType)
        val mouse = control.getMouse()!!
        // The starting x is kept so it can be compared after the key is held.
        val x = mouse.mMouseX
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT))
        idle(400)
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT))
        assertTrue(mouse.isMouseShow())
        assertTrue(mouse.mMouseX > x)
        idle(11_000)
        assertFalse(mouse.isMouseShow())
    }

    @Test
    fun longOkEntersPageTurningAndBackLeavesIt() {
        val activity = onPage("https://www.example.com/")
        val control = activity.controlModeManager
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER))
        Thread.sleep(250) // the long press is timed by the wall clock
        // A second ACTION_DOWN with repeat count 1 (down and event times 0) imitates the repeat
        // that a held key sends.
        activity.dispatchKeyEvent(KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, 1))
        idle(1_200)
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER))
        idle()
        // After the long press, release leaves the manager in page-turning mode with its icon
        // shown. DPAD_DOWN keeps the mode, and BACK hides the icon and restores the virtual mouse.
        assertEquals(PAGE_TURNING_MODE, control.controlType)
        val icon = control.getPageTurningIconManager()!!.getPageTurnIcon()
        assertEquals(View.VISIBLE, icon.visibility)
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN)
        assertEquals(PAGE_TURNING_MODE, control.controlType)
        press(activity, KeyEvent.KEYCODE_BACK)
        assertEquals(View.GONE, icon.visibility)
        assertEquals(VIRTUAL_MOUSE_MODE, control.controlType)
    }

    @Test
    fun blockPageAndSystemPagesAreWalkedByFocus() {
        val activity = onPage("https://www.example.com/")
        // The domain is put on the block list before it is loaded, so the load shows the block
        // page. That page must switch control to focus mode with the back-to-home button focused.
        runBlocking { activity.noAccessRepository!!.insert(NoAccessEntity(domain = "blocked.example")) }
        activity.currentWebView()!!.loadUrl("https://blocked.example/")
        idle()
        PageStandIn.settle(activity)
        idle()
        assertEquals(FOCUS_MODE, activity.controlModeManager.controlType)
        assertTrue(activity.binding.backToHome.isFocused)
        val mouse = activity.controlModeManager.getMouse()!!
        // In focus mode DPAD_RIGHT moves focus and does not bring up the mouse.
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT)
        assertFalse(mouse.isMouseShow())
        // OK on the focused button leaves the block page: its view is gone and focus mode stays.
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER)
        PageStandIn.settle(activity)
        idle()
        assertEquals(View.GONE, activity.binding.noAccessView.visibility)
        assertEquals(FOCUS_MODE, activity.controlModeManager.controlType)
    }

    @Test
    fun mediaKeysPlayAndPauseThePageVideo() {
        // Play-pause first asks the page through evaluateJavascript whether its first video
        // element is paused. Answering "true" through the stored callback makes it load the play()
        // URL, and the pause key ends with the pause() URL loaded.
        val activity = onPage("https://video.example/")
        press(activity, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
        val shadow = shadowOf(activity.currentWebView()!!)
        assertEquals("javascript:document.getElementsByTagName('video')[0].paused", shadow.lastEvaluatedJavascript)
        // The shadow WebView runs no JavaScript, so the test supplies the answer itself.
        shadow.lastEvaluatedJavascriptCallback.onReceiveValue("true")
        assertEquals("javascript:document.getElementsByTagName('video')[0].play()", shadow.lastLoadedUrl)
        press(activity, KeyEvent.KEYCODE_MEDIA_PAUSE)
        assertEquals("javascript:document.getElementsByTagName('video')[0].pause()", shadow.lastLoadedUrl)
    }

    /* The device's key file sits at a fixed path; the test puts one there and takes it away. */
    private fun withKeyFile(json: String, check: () -> Unit) {
        // The file is ob_custom_key.json under getConfigPath(). Parent directories are made first
        // in case the path does not exist, and the finally block removes the file even when check
        // throws.
        val file = File(getConfigPath(), "ob_custom_key.json")
        file.parentFile!!.mkdirs()
        file.writeText(json)
        try {
            check()
        } finally {
            file.delete()
        }
    }

    @Test
    fun customKeyFileMapsKeysSetsTheTabMaximumAndItsUserAgents() {
        val activity = onPage("https://www.example.com/")
        val repository = activity.uaMappingRepository
        // The first file is valid: back and show_toolbar have distinct codes, max_count is the
        // string "3", and one user-agent entry for cfg.example lists types 0 and 1. After loading,
        // key code 186 must show the toolbar and type 1 must give the entry's agent.
        withKeyFile("""{"custom_key":[{"name":"back","key_code":111,"click_mode":0},{"name":"show_toolbar","key_code":186,"click_mode":0}],
            "max_count":"3","ua_custom":[{"url":"https://cfg.example/","type":[0,1],"ua":"Cfg UA","coverable":false}]}""") {
            runBlocking { initCustomKeyConfig(repository) }
            assertTrue(hasCustomKey)
            assertEquals(3, tabMaxCount)
            assertEquals("Cfg UA", repository.getUADetail(1, "cfg.example"))
            press(activity, 186)
            assertEquals(View.VISIBLE, activity.binding.toolbar.visibility)
        }
        // The second file reuses 111 for both keys. It is refused, and the tab maximum must stay 6
        // instead of taking the file's 9.
        withKeyFile("""{"custom_key":[{"name":"back","key_code":111,"click_mode":0},{"name":"show_toolbar","key_code":111,"click_mode":0}],"max_count":"9"}""") {
            runBlocking { initCustomKeyConfig(repository) }
            assertFalse(hasCustomKey) // back and the toolbar key must differ
            assertEquals(6, tabMaxCount)
        }
        // The third file names only back, so it is refused as well.
        withKeyFile("""{"custom_key":[{"name":"back","key_code":111,"click_mode":0}]}""") {
            runBlocking { initCustomKeyConfig(repository) }
            assertFalse(hasCustomKey) // back needs a toolbar key
        }
        // codeMap, customNameMap and tabMaxCount are top-level state that outlives this test, so
        // they are reset here; 6 is the maximum the refused file left in place.
        customNameMap.clear()
        codeMap.clear()
        tabMaxCount = 6
    }
}
