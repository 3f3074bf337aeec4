/*
 * Runs the app's usage tracker under Robolectric against Services, a local server that records the
 * event sets, policy requests and other requests it receives. setUp wipes the database and those
 * records and installs the default policy, which end puts back; a test that needs another policy
 * sets it before start(). start() launches MainActivity, waits for the policy fetch and the launch
 * event, lets the page settle, then clears the records so each test sees only what it causes.
 * events() flattens every recorded set into one list, in recorded order.
 */
package com.welrario.usage

import android.content.Context
import android.os.Looper
import android.view.KeyEvent
import com.google.gson.JsonParser
import com.welrario.OBEventProto
import com.welrario.openinet.PageStandIn
import com.welrario.openinet.store.finishStarted
import com.welrario.openinet.store.forgetDatabase
import com.welrario.openinet.store.startMainActivity
import com.welrario.openinet.store.waitFor
import com.welrario.openinet.ui.helper.ToolbarHelper
import com.welrario.openinet.ui.main.MainActivity
import com.welrario.openinet.util.Toolbar_ButtonId
import com.welrario.server.Services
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
import org.robolectric.annotation.Config
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class TrackerTest {
    private lateinit var services: Services
    /**
     * Tests change a switch by literal text replacement, so a pattern such as
     * "\"ToolbarEvent_Refresh\": 1" must match this file's spacing exactly, or the policy stays
     * unchanged and the test's wait goes unmet.
     */
    private val defaultPolicy = File("stubs/server/data/policy.json").readText()

    @Before
    fun setUp() {
        forgetDatabase()
        services = Services.start()
        services.eventSets.clear()
        services.policyRequests.clear()
        services.telemetryDown = false
        services.policy = defaultPolicy
    }

    @After
    fun end() {
        services.policy = defaultPolicy
        finishStarted()
    }


    private fun events(): List<OBEventProto.OBEventData> = services.eventSets.flatMap { it.eventDataList }

    private fun start(): MainActivity {
        val activity = startMainActivity().get()
        waitFor { services.policyRequests.isNotEmpty() }
        // A switch below 1 means the policy turns APPLaunch off, so no launch set will arrive and
        // the wait ends on the switch alone.
        waitFor { activity.tracker!!.getEventSwitch("APPLaunch") < 1 || events().any { it.eventName == "APPLaunch" } }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        PageStandIn.settle(activity)
        // Cleared only after the launch has been sent and the page settled, so no setup traffic is
        // left for the test's assertions.
        services.eventSets.clear()
        services.requests.clear()
        return activity
    }

    private fun refresh(activity: MainActivity) {
        // The menu key down and up and 300 ms of main-looper time come before the lookup; the !!
        // fails the test if the refresh button is still not found.
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        ToolbarHelper.byId(Toolbar_ButtonId.Toolbar_Refresh.ordinal, activity.binding.toolbar, false)!!.performClick()
    }

    @Test
    fun toolbarEventReachesTheTelemetryServiceAsAnEdset() {
        val activity = start()
        activity.currentWebView()!!.loadUrl("https://www.example.com/")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        PageStandIn.settle(activity)
        refresh(activity)
        // Each poll sends a Stop to move the queue along; the check is for Refresh, which the
        // click queued earlier.
        waitFor { activity.tracker!!.sendLimitVarDuidEvent(null, "ToolbarEvent_Stop"); events().any { it.eventName == "ToolbarEvent_Refresh" } }
        val set = services.eventSets.first { s -> s.eventDataList.any { it.eventName == "ToolbarEvent_Refresh" } }
        assertEquals(activity.tracker!!.duid, set.duid)
        assertEquals("1.0.8.0", set.version)
        activity.tracker!!.sendLimitVarDuidEvent(null, "ToolbarEvent_ScaleChange", "125", "https://www.example.com/")
        // each new event sends the oldest one queued
        waitFor { activity.tracker!!.sendLimitVarDuidEvent(null, "ToolbarEvent_Stop"); events().any { it.eventName == "ToolbarEvent_ScaleChange" } }
        // eventData holds JSON text; the "125" given with ScaleChange must come back as a string
        // under Scale.
        val data = JsonParser.parseString(events().first { it.eventName == "ToolbarEvent_ScaleChange" }.eventData).asJsonObject
        assertEquals("125", data.get("Scale").asString)
    }

    @Test
    fun afterASendErrorSendingPausesAndTheQueuedEventGoesLater() {
        val activity = start()
        services.telemetryDown = true
        activity.tracker!!.sendLimitVarDuidEvent(null, "ToolbarEvent_Refresh")
        waitFor { services.requests.any { it.path == "/hp2/buckets" } }
        // The request reaching the path is not enough; these 300 ms let the tracker see the
        // failure before the server is back.
        Thread.sleep(300)
        services.telemetryDown = false
        services.eventSets.clear()
        activity.tracker!!.sendLimitVarDuidEvent(null, "ToolbarEvent_Stop")
        Thread.sleep(500)
        assertTrue(events().isEmpty()) // paused for a minute
        // Moves Robolectric's main-looper clock 61 s, just past the minute's pause, so the next
        // event can send again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        activity.tracker!!.sendLimitVarDuidEvent(null, "ToolbarEvent_Back")
        waitFor { events().isNotEmpty() }
        assertEquals("ToolbarEvent_Refresh", events().first().eventName) // the oldest queued event first
    }

    @Test
    fun anEventUnderAnEmptyIdGoesOutWithoutTheDuidAndItsQueueFileIsClosed() {
        val tracker = start().tracker!!
        // Lists this process's open descriptors under Linux /proc; the queue counts as open while
        // any resolves to a path ending in /UNLIMITVALDUID, and one that cannot be resolved counts
        // as no match.
        fun queueOpen() = File("/proc/self/fd").listFiles()!!.any { runCatching { it.canonicalPath.endsWith("/UNLIMITVALDUID") }.getOrDefault(false) }
        tracker.sendLimitVarDuidEvent("", "ToolbarEvent_Stop")
        waitFor { services.eventSets.any { it.duid == "" && it.eventDataList.any { e -> e.eventName == "ToolbarEvent_Stop" } } }
        waitFor { !queueOpen() }
    }

    @Test
    fun thePolicyIsFetchedKeptAndItsSwitchesGateTheEvents() {
        services.policy = defaultPolicy.replace("\"ToolbarEvent_Refresh\": 1", "\"ToolbarEvent_Refresh\": 0")
        val activity = start()
        val tracker = activity.tracker!!
        // The policy request's query starts with the tracker's own duid, then pn=Google and a pt
        // parameter.
        assertTrue(services.policyRequests.first().startsWith("du=" + tracker.duid + "&pn=Google&pt="))
        waitFor { tracker.getEventSwitch("ToolbarEvent_Refresh") == 0 }
        // The fetched policy text is kept in the POLICY preferences under the key POLICY, with the
        // changed switch still at 0.
        val stored = RuntimeEnvironment.getApplication().getSharedPreferences("POLICY", Context.MODE_PRIVATE).getString("POLICY", null)
        assertTrue(stored!!.contains("\"ToolbarEvent_Refresh\": 0"))
        assertEquals(1, tracker.getEventSwitch("ToolbarEvent_Stop"))
        assertTrue(tracker.shouldWeCollect())
        assertFalse(tracker.shouldCollectRestrictedOnly())
    }

    @Test
    fun processorGates() {
        // LimitSelect at 0 is what makes shouldCollectRestrictedOnly true below.
        services.policy = defaultPolicy.replace("\"LimitSelect\": 1", "\"LimitSelect\": 0")
        val tracker = start().tracker!!
        waitFor { tracker.limitSelect == 0 }
        val processor = com.welrario.openinet.usage.TrackDataProcessorImpl()
        assertTrue(tracker.shouldCollectRestrictedOnly())
        // true: dealt with, not sent
        assertFalse(processor.preLimitVarDuidDataProcessor(tracker, "APPLaunch", null)) // the launch still goes
        assertTrue(processor.preLimitVarDuidDataProcessor(tracker, "ToolbarEvent_Stop", null)) // not agreed to
        assertTrue(processor.preLimitVarDuidDataProcessor(tracker, "VirtualKeyboard", null))
        // Handling VirtualKeyboard also sets the tracker's inputType, to 10.
        assertEquals(10, tracker.inputType)
        assertFalse(processor.ignoreKeyBoardEvent("USBKeyboard"))
        assertTrue(processor.ignoreKeyBoardEvent("USBKeyboard")) // only the first goes
        assertTrue(processor.preLimitValDuidDataProcessor(tracker, "ToolbarEvent_Stop", null))
    }
}
