/*
 * Robolectric tests for the analytics events. A fresh start posts its events to Services, which
 * keeps each posted body as JSON text; posted() parses those bodies back into OBEvent objects with
 * Gson. setUp wipes the database and clears both the recorded events and MetaXMMCache.eventInfo,
 * so no event from an earlier test is counted. The second test swaps MetaXMMCache.policyData and
 * asks EventManager.canSend directly.
 */
package com.welrario.dr

import com.google.gson.Gson
import com.welrario.cache.MetaXMMCache
import com.welrario.dr.data.MPEvents
import com.welrario.dr.data.OBEvent
import com.welrario.dr.data.OBEventItem
import com.welrario.dr.data.PolicyData
import com.welrario.dr.data.db.MPEventDaoHelper
import com.welrario.openinet.store.finishStarted
import com.welrario.openinet.store.forgetDatabase
import com.welrario.openinet.store.startMainActivity
import com.welrario.openinet.store.waitFor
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

@RunWith(RobolectricTestRunner::class)
class DrAnalyticsTest {
    private lateinit var services: Services

    @Before
    fun setUp() {
        forgetDatabase()
        services = Services.start()
        services.drEvents.clear()
        MetaXMMCache.eventInfo.clear()
    }

    @After
    fun end() = finishStarted()

    /**
     * Each recorded string is one posted batch, and an OBEvent carries several event_data items,
     * so the checks below flatten them before looking at ids.
     */
    private fun posted(): List<OBEvent> = services.drEvents.map { Gson().fromJson(it, OBEvent::class.java) }


    @Test
    fun startEventIsPostedAndItsRowRemovedAndLeftRowsGoAtTheNextStart() {
        val context = RuntimeEnvironment.getApplication()
        // The row stored before the start is marked by its content, so the final wait can tell it
        // apart from rows the start itself writes.
        MPEventDaoHelper.insert(context, listOf(OBEventItem("APP_Home_Hide", "1700000000000", 41, "left over")))
        startMainActivity()
        waitFor { posted().flatMap { it.event_data }.map { it.id }.containsAll(listOf("APP_Home_Hide", "APP_Home_Launch")) }
        val launch = posted().first { event -> event.event_data.any { it.id == "APP_Home_Launch" } }
        assertTrue(launch.duid.isNotEmpty())
        assertEquals("TV", launch.hardware_info.device_type)
        // getAllEvents hands the rows to a callback, and the wait polls until none of them is the
        // left-over row.
        waitFor { var rows = emptyList<OBEventItem>(); MPEventDaoHelper.getAllEvents(context) { rows = it }; rows.none { it.content == "left over" } }
    }

    @Test
    fun policySwitchesGateTheEvents() {
        startMainActivity()
        val policy = MetaXMMCache.policyData!!
        assertTrue(EventManager.canSend(MPEvents.APP_Home_Launch)) // a main-switch event
        assertFalse(EventManager.canSend(MPEvents.WebView_LoadUrl)) // no switch of its own in the policy
        // Going by the test's own notes, the first argument is the main switch. Adding
        // WebView_LoadUrl with 1 to APPEvent gives that event a switch of its own.
        MetaXMMCache.policyData = PolicyData(1, policy.limitPolicy, policy.APPEvent + ("WebView_LoadUrl" to 1))
        assertTrue(EventManager.canSend(MPEvents.WebView_LoadUrl))
        MetaXMMCache.policyData = PolicyData(1, mapOf("LimitSwitch" to "1", "LimitSelect" to "0"), policy.APPEvent + ("WebView_LoadUrl" to 1))
        assertFalse(EventManager.canSend(MPEvents.WebView_LoadUrl)) // limited and not chosen
        MetaXMMCache.policyData = PolicyData(0, policy.limitPolicy, policy.APPEvent)
        assertFalse(EventManager.canSend(MPEvents.APP_Home_Launch)) // the main switch is off
        // MetaXMMCache is static and setUp does not reset policyData, so the fetched policy is put
        // back for later tests.
        MetaXMMCache.policyData = policy
    }
}
