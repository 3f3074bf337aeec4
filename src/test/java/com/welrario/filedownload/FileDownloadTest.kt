/*
 * Robolectric tests of downloads started from a web page. Each test calls the WebView's
 * DownloadListener, confirms the dialog with OK, then watches the download folder, the toasts and
 * the download repository. setUp empties the folder named by getDownloadPath, clears the database
 * and grants both storage permissions. freeSpace registers disk statistics so the free-space check
 * sees a known amount. Tests follow a fixed order: start the activity, idle the main looper, let
 * PageStandIn settle, then download the file from services.files with its length given as the
 * content length.
 */
package com.welrario.filedownload

import android.Manifest
import android.os.Environment
import android.os.Looper
import android.view.View
import android.webkit.DownloadListener
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.welrario.download.R
import com.welrario.filedownload.helper.getDownloadPath
import com.welrario.openinet.PageStandIn
import com.welrario.openinet.store.finishStarted
import com.welrario.openinet.store.forgetDatabase
import com.welrario.openinet.store.startMainActivity
import com.welrario.openinet.store.waitFor
import com.welrario.openinet.ui.helper.web.JsBridge
import com.welrario.openinet.ui.main.MainActivity
import com.welrario.server.Services
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FileDownloadTest {
    private lateinit var services: Services

    @Before
    fun setUp() {
        forgetDatabase()
        services = Services.start()
        // listFiles gives null when the folder does not exist yet, hence the safe call.
        File(getDownloadPath()).listFiles()?.forEach { it.delete() }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    @After
    fun end() = finishStarted()

    /* The host's disks: free space in 4 kB blocks. */
    private fun freeSpace(megabytes: Int) {
        listOf(Environment.getDataDirectory(), Environment.getExternalStorageDirectory()).forEach {
            // One MB is 256 blocks of 4 kB, so freeSpace(500) reports 128,000 free and available
            // blocks out of a fixed total of one million, and freeSpace(50) reports 12,800.
            ShadowStatFs.registerStats(it, 1_000_000, megabytes * 256, megabytes * 256)
        }
    }


    /* The page offers the file; the dialog opens; OK queues it. */
    private fun download(activity: MainActivity, length: Long) {
        // The shadow exposes the listener the activity set on its current WebView; calling it
        // plays the page offering a file.
        val listener: DownloadListener = shadowOf(activity.currentWebView()!!).downloadListener
        listener.onDownloadStart("https://cdn.example/notes.txt", "UA", null, "text/plain", length)
        // The dialog is attached asynchronously, so the wait is for its view and not only for the
        // fragment.
        waitFor { activity.supportFragmentManager.findFragmentByTag("downloadDialog")?.view != null }
        val dialog = activity.supportFragmentManager.findFragmentByTag("downloadDialog") as DialogFragment
        assertEquals("notes.txt", dialog.requireView().findViewById<TextView>(R.id.title).text.toString())
        dialog.requireView().findViewById<View>(R.id.ok).performClick()
        // The fragment's removal shows OK was handled before the caller starts polling for the
        // file.
        waitFor { activity.supportFragmentManager.findFragmentByTag("downloadDialog") == null }
    }

    @Test
    fun aPageFileDownloadsIntoTheFolderAndANameClashGetsANumber() {
        val source = File(services.files, "notes.txt")
        freeSpace(500)
        val activity = startMainActivity().get()
        // 300 ms of main-looper time lets the start-up work posted to the looper run before the
        // page is settled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        PageStandIn.settle(activity)
        download(activity, source.length())
        val first = File(getDownloadPath(), "notes.txt")
        // Both the full length and the finish toast are awaited, so the content comparison reads a
        // complete file.
        waitFor { first.length() == source.length() && ShadowToast.getTextOfLatestToast() == "Download finished" }
        assertEquals(source.readText(), first.readText())
        download(activity, source.length())
        // The same name downloaded again gets the suffix (1) instead of overwriting notes.txt.
        val second = File(getDownloadPath(), "notes(1).txt")
        waitFor { second.length() == source.length() }
    }

    @Test
    fun aNameTakenInTheFolderMovesOnToAFreeNumberOnEveryDownload() {
        val source = File(services.files, "notes.txt")
        freeSpace(500)
        File(getDownloadPath()).mkdirs()
        // notes.txt through notes(3).txt already hold other content, so every download here must
        // pass over them.
        listOf("notes.txt", "notes(1).txt", "notes(2).txt", "notes(3).txt").forEach { File(getDownloadPath(), it).writeText("kept") }
        val activity = startMainActivity().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        PageStandIn.settle(activity)
        for (n in 4..7) { // each clash is retried once, so a fourth one still goes
            download(activity, source.length())
            // The expected names run 4, 5, 6, 7, because each finished download takes the number
            // the next pass would otherwise try.
            waitFor { File(getDownloadPath(), "notes($n).txt").length() == source.length() }
        }
        // The pre-existing file must still hold its own content.
        assertEquals("kept", File(getDownloadPath(), "notes(3).txt").readText())
    }

    @Test
    fun aPackageOrADownloadWithUnderAHundredMegabytesFreeIsRefused() {
        freeSpace(50)
        val activity = startMainActivity().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        PageStandIn.settle(activity)
        // a package is refused whatever the case of its extension
        shadowOf(activity.currentWebView()!!).downloadListener.onDownloadStart("https://cdn.example/PLAYER.APK", "UA", null, "application/octet-stream", 1000)
        // The refusal toast is checked at once with no wait.
        assertEquals("Unable to download applications from unknown sources", ShadowToast.getTextOfLatestToast())
        download(activity, 1000)
        // 50 MB is under the hundred the test name sets, so the confirmed download ends in this
        // toast and the folder must stay empty.
        waitFor { ShadowToast.getTextOfLatestToast() == "Insufficient disk space" }
        assertEquals(0, File(getDownloadPath()).list()!!.size)
    }

    @Test
    fun pauseResumeAndDeleteFromTheDownloadPage() {
        freeSpace(500)
        val source = File(services.files, "notes.txt")
        val activity = startMainActivity().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        PageStandIn.settle(activity)
        val bridge = shadowOf(activity.currentWebView()!!).getJavascriptInterface(JsBridge.NAME) as JsBridge
        val file = File(getDownloadPath(), "notes.txt")
        // slowFiles makes Services send the file slowly, so a download is still running when it is
        // paused; the finally block resets it even if an assertion fails.
        services.slowFiles = true
        try {
            download(activity, source.length())
            waitFor { file.length() > 0 }
            // The repository is searched by file name to get the task id that the bridge calls
            // take.
            val task = activity.fileDownloadHelper!!.downloadRepository.queryFileName("notes.txt")!!
            download(activity, source.length()) // queued behind it
            val queued = activity.fileDownloadHelper!!.downloadRepository.queryFileName("notes(1).txt")!!
            bridge.pauseDownload(queued.id!!)
            val before = file.length()
            waitFor { file.length() > before } // pausing the queued one leaves the running one going
            bridge.pauseDownload(task.id!!)
            // The wait is on the task's stored status reaching 5. After real time passes with the
            // looper idled, the partial length must still fall short of the source.
            waitFor { activity.fileDownloadHelper!!.downloadRepository.getTaskById(task.id!!)!!.status == 5 }
            val part = file.length()
            Thread.sleep(300)
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(part < source.length())
            // slowFiles is turned off before the resume so the rest arrives quickly.
            services.slowFiles = false
            bridge.resumeDownload(task.id!!)
            waitFor { file.length() == source.length() }
            assertEquals(source.readText(), file.readText()) // the rest came as a byte range
            // At least one recorded request must carry a Range header starting with bytes=.
            assertTrue(services.requests.any { it.getHeader("Range")?.startsWith("bytes=") == true })
            bridge.deleteDownload(task.id!!)
            // Deleting by id must remove both the file and the repository row.
            waitFor { !file.exists() && activity.fileDownloadHelper!!.downloadRepository.getTaskById(task.id!!) == null }
            download(activity, source.length())
            waitFor { file.length() == source.length() }
            // After deleteDownload(-1), the test waits until the folder is empty or gone, so -1 is
            // expected to clear every remaining download.
            bridge.deleteDownload(-1)
            waitFor { File(getDownloadPath()).list().isNullOrEmpty() }
        } finally {
            services.slowFiles = false
        }
    }
}
