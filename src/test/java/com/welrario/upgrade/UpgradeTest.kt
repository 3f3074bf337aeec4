/*
 * Runs the upgrade check against the local Services stub server. The app reports its version, the
 * stub answers with the JSON from upgrade.json, and a dialog tagged "Upgrade notice" offers,
 * forces or skips the newer build. setUp resets the database and the stub's answer and request log
 * before the activity starts, and end restores the answer and the download speed. Requests and
 * downloads run off the main thread, so the tests poll with waitFor or sleep in real time before
 * checking.
 */
package com.welrario.upgrade

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.welrario.openinet.store.finishStarted
import com.welrario.openinet.store.forgetDatabase
import com.welrario.openinet.store.startMainActivity
import com.welrario.openinet.store.waitFor
import com.welrario.openinet.ui.main.MainActivity
import com.welrario.server.Services
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class UpgradeTest {
    private lateinit var services: Services
    /**
     * Read once per test instance; the forced and same-version answers are made by replacing text
     * in it.
     */
    private val answer = File("stubs/server/data/upgrade.json").readText()
    /**
     * The build file the stub serves, compared byte for byte with the downloaded copy.
     */
    private val apk get() = File(services.files, "openinet-1.0.9.0.apk")

    @Before
    fun setUp() {
        forgetDatabase()
        services = Services.start()
        services.upgrade = answer
        services.upgradeRequests.clear()
    }

    @After
    fun end() {
        services.upgrade = answer
        services.slowFiles = false
        finishStarted()
    }

    /**
     * Returns only after the stub has logged an upgrade request, then idles so the dialog posted
     * from the answer can be added.
     */
    private fun start(): MainActivity = startMainActivity().get().also {
        waitFor { services.upgradeRequests.isNotEmpty() }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
    }

    private fun notice(activity: MainActivity): DialogFragment? =
        activity.supportFragmentManager.findFragmentByTag("Upgrade notice") as DialogFragment?

    private fun waitForNotice(activity: MainActivity): View {
        waitFor { notice(activity)?.view != null }
        return notice(activity)!!.requireView()
    }

    @Test
    fun aNewerVersionIsOfferedDownloadedAndInstalledThroughTheFileProvider() {
        val activity = start()
        assertTrue(services.upgradeRequests.first().contains("\"version\": \"1.0.8.0\""))
        val view = waitForNotice(activity)
        assertEquals("Version: 1.0.9.0", view.findViewById<TextView>(R.id.upgrade_version).text.toString())
        assertEquals("Later", view.findViewById<TextView>(R.id.upgrade_btn_no).text.toString())
        view.findViewById<View>(R.id.upgrade_btn_yes).performClick()
        var install: Intent? = null
        // nextStartedActivity is read inside the poll because the install intent starts only after
        // the download finishes.
        waitFor { install = shadowOf(activity).nextStartedActivity; install != null }
        assertEquals(Intent.ACTION_VIEW, install!!.action)
        assertEquals("application/vnd.android.package-archive", install!!.type)
        assertEquals("com.welrario.shortx.web.g.provider", install!!.data!!.authority)
        // The downloaded file must equal the served file byte for byte.
        assertEquals(apk.readBytes().toList(), File(UpgradeHelper.apk_path).readBytes().toList())
    }

    @Test
    fun aMandatoryUpdateCannotBePutOffOnlyLeftWithTheApp() {
        // With force true, the dialog cannot be dismissed and its second button reads Exit and
        // finishes the activity.
        services.upgrade = answer.replace("\"force\": \"false\"", "\"force\": \"true\"")
        val activity = start()
        val view = waitForNotice(activity)
        assertFalse(notice(activity)!!.isCancelable)
        assertEquals("Exit", view.findViewById<TextView>(R.id.upgrade_btn_no).text.toString())
        view.findViewById<View>(R.id.upgrade_btn_no).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theSameVersionShowsNothing() {
        services.upgrade = answer.replace("1.0.9.0", "1.0.8.0")
        val activity = start()
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertNull(notice(activity))
    }

    @Test
    fun cancelStopsTheDownload() {
        // slowFiles makes the stub send the file slowly so the cancel lands mid-download. The
        // file's length must then stop changing and stay below the full size, and no install may
        // start.
        services.slowFiles = true
        val activity = start()
        val view = waitForNotice(activity)
        view.findViewById<View>(R.id.upgrade_btn_yes).performClick()
        waitFor { view.findViewById<View>(R.id.upgrade_progress).visibility == View.VISIBLE }
        view.findViewById<View>(R.id.upgrade_dl_cancell).performClick()
        Thread.sleep(400) // the part read before the cancel is still written
        val part = File(UpgradeHelper.apk_path).length()
        Thread.sleep(400)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertEquals(part, File(UpgradeHelper.apk_path).length())
        assertTrue(part < apk.length())
        assertNull(shadowOf(activity).nextStartedActivity)
        assertNull(notice(activity))
    }

    @Test
    fun afterTheAppWasReplacedTheNextStartSendsUpgradeInstalled() {
        // The package-replaced broadcast is sent before the activity starts, and the event log is
        // cleared so only events from this start count.
        RuntimeEnvironment.getApplication().sendBroadcast(Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage("com.welrario.shortx.web.g"))
        shadowOf(Looper.getMainLooper()).idle()
        services.eventSets.clear()
        val tracker = start().tracker!!
        waitFor {
            // Each poll sends one more event, then looks for Upgrade_Installed among all events
            // the stub has received.
            tracker.sendLimitVarDuidEvent(null, "ToolbarEvent_Stop")
            services.eventSets.flatMap { it.eventDataList }.any { it.eventName == "Upgrade_Installed" }
        }
    }

    @Test
    fun versionsCompareByTheirNumberedParts() {
        assertTrue(UpgradeHelper.isNewerVersion("1.0.10", "1.0.9"))
        assertFalse(UpgradeHelper.isNewerVersion("1.0", "1.0.0"))
        assertFalse(UpgradeHelper.isNewerVersion("1.0.8.0", "1.1"))
    }
}
