/*
 * Drives app downloads through the JS bridge and the download repository's rows: download,
 * install, open and removal; one download at a time with a queue behind it; a database reopened at
 * its declared version; and what a restart reconciles. Installs and removals are made on
 * Robolectric's package manager and announced by package broadcasts. Status numbers follow the
 * tests' own comments: 3 downloaded, 7 installed, 2 mid-download, 1 waiting.
 */
package com.welrario.download

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Looper
import com.welrario.download.core.database.DownloadRepository
import com.welrario.download.core.database.DownloaderDatabase
import com.welrario.download.core.model.DownloaderData
import com.welrario.openinet.PageStandIn
import com.welrario.openinet.store.finishStarted
import com.welrario.openinet.store.forgetDatabase
import com.welrario.openinet.store.startMainActivity
import com.welrario.openinet.store.waitFor
import com.welrario.openinet.ui.helper.web.JsBridge
import com.welrario.openinet.ui.main.MainActivity
import com.welrario.server.Services
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppDownloadTest {
    private lateinit var services: Services
    private val player = "com.example.tvplayer"
    private val apkUrl = "https://cdn.example/tvplayer.apk"

    @Before
    fun setUp() {
        forgetDatabase()
        services = Services.start()
    }

    @After
    fun end() = finishStarted()

    private fun start(): Pair<MainActivity, JsBridge> {
        val activity = startMainActivity().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        PageStandIn.settle(activity)
        return activity to shadowOf(activity.currentWebView()!!).getJavascriptInterface(JsBridge.NAME) as JsBridge
    }

    /* The host installs a launchable package, or removes it, and tells the apps that listen. */
    private fun install(activity: MainActivity, packageName: String, version: String) {
        val packageManager = shadowOf(activity.packageManager)
        packageManager.installPackage(PackageInfo().apply {
            this.packageName = packageName
            versionName = version
            applicationInfo = ApplicationInfo().apply { this.packageName = packageName }
        })
        val main = ComponentName(packageName, "$packageName.Main")
        // A main launcher activity is added so the package has something for openApp to start.
        packageManager.addActivityIfNotPresent(main)
        packageManager.addIntentFilterForActivity(main, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        // The PACKAGE_ADDED broadcast with a package: URI announces the install to receivers, as
        // the platform would.
        activity.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:$packageName")))
    }

    private fun remove(activity: MainActivity, packageName: String) {
        shadowOf(activity.packageManager).removePackage(packageName)
        activity.sendBroadcast(Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:$packageName")))
    }

    @Test
    fun anAppDownloadsIsInstalledOpensAndIsRemoved() {
        val (activity, bridge) = start()
        val repository = activity.appDownloadHelper!!.downloadRepository
        bridge.downloadApp(apkUrl, player, "1.0", "TV Player", 1)
        // Status 3 marks a finished download; the saved APK must match the served file byte for
        // byte.
        waitFor { repository.getDownloaderData(player)?.status == 3 }
        val apk = File(repository.getDownloaderData(player)!!.path!!)
        assertEquals(File(services.files, "tvplayer.apk").readBytes().toList(), apk.readBytes().toList())
        val row = JSONArray(bridge.getAppDownloadList()).getJSONObject(0)
        assertEquals(player, row.getString("packageName"))
        // The bridge lists the row as JSON with its package name and 100 percent.
        assertEquals(100, row.getInt("percent"))

        install(activity, player, "1.0")
        waitFor { repository.getDownloaderData(player)?.status == 7 }
        // Installing moves the row to 7 and deletes the downloaded APK.
        assertFalse(apk.exists())
        bridge.openApp(player)
        assertEquals(player, shadowOf(activity).nextStartedActivity.component!!.packageName)

        remove(activity, player)
        waitFor { repository.getDownloaderData(player) == null }
        bridge.openApp(player)
        shadowOf(Looper.getMainLooper()).idle()
        // Once removal has deleted the row, openApp shows a toast instead of starting anything;
        // idle lets the toast post.
        assertEquals("The app has been uninstalled, please reinstall it", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aSecondAppWaitsItsTurnAndDeletingTheRunningOneStartsIt() {
        val (activity, bridge) = start()
        val repository = activity.appDownloadHelper!!.downloadRepository
        // slowFiles keeps the first download running long enough to see the second queued behind
        // it.
        services.slowFiles = true
        bridge.downloadApp(apkUrl, player, "1.0", "TV Player", 1)
        bridge.downloadApp("https://cdn.example/notes.txt", "com.example.notes", "2.1", "Notes", 1)
        assertEquals(2, repository.getDownloaderData(player)!!.status)
        // Right after both requests the first is at 2 and the second at 1: only one downloads at a
        // time.
        assertEquals(1, repository.getDownloaderData("com.example.notes")!!.status)
        waitFor { File(repository.getDownloaderData(player)!!.path!!).length() > 0 }
        services.slowFiles = false
        val part = File(repository.getDownloaderData(player)!!.path!!)
        // Deleting the running download drops its row at once, removes its partial file and lets
        // the waiting one start and finish.
        bridge.deleteApp(player)
        assertNull(repository.getDownloaderData(player))
        waitFor { repository.getDownloaderData("com.example.notes")?.status == 3 }
        assertFalse(part.exists())
    }

    @Test
    fun aDatabaseAtItsDeclaredVersionOpensWithItsRows() {
        val (activity, _) = start()
        activity.appDownloadHelper!!.downloadRepository.insertNewDownload(
            DownloaderData(null, apkUrl, null, null, 3, 100, 0, 0, 1, player, "TV Player", "1.0", "1")) // downloaded
        finishStarted()
        val database = DownloaderDatabase.getAppDatabase(activity)
        val path = database.openHelper.readableDatabase.path!!
        // Flag 0 opens the file read-write; setting its user version to 2 leaves it at the
        // schema's declared version, so the next open needs no migration.
        SQLiteDatabase.openDatabase(path, null, 0).use { it.version = 2 } // the version its schema declares
        // The cached singletons are cleared by reflection so the next start builds a new database
        // and repository from the file instead of reusing the open ones.
        listOf(DownloaderDatabase::class.java to "INSTANCE", DownloadRepository::class.java to "instance").forEach { (type, name) ->
            type.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
        // The row inserted before the reopen is still there with status 3.
        assertEquals(3, start().first.appDownloadHelper!!.downloadRepository.getDownloaderData(player)!!.status)
    }

    @Test
    fun aRestartReconcilesInterruptedInstalledAndRemovedApps() {
        val (activity, _) = start()
        install(activity, player, "1.0")
        install(activity, "com.example.radio", "3.0")
        shadowOf(Looper.getMainLooper()).idle()
        val repository: DownloadRepository = activity.appDownloadHelper!!.downloadRepository
        // A partial APK in external files belongs to the interrupted row.
        val part = File(activity.getExternalFilesDir(null), "weather.apk").apply { writeText("part") }
        fun row(packageName: String, version: String, status: Int, path: String? = null) = repository.insertNewDownload(
            DownloaderData(null, "https://cdn.example/$packageName.apk", path, null, status, 0, 0, 0, 1,
                packageName, packageName, version, "1"))
        row("com.example.weather", "1.0", 2, part.path) // stopped mid-download
        row(player, "1.0", 3) // downloaded, installed since
        row("com.example.radio", "2.0", 7) // installed, since replaced by 3.0
        row("com.example.clock", "1.0", 7) // installed, since removed
        finishStarted()

        // On start the mid-download row is deleted with its file, the downloaded and installed one
        // becomes 7, the replaced one takes the installed version 3.0, and the removed one's row
        // is dropped.
        startMainActivity()
        assertNull(repository.getDownloaderData("com.example.weather"))
        assertFalse(part.exists())
        assertEquals(7, repository.getDownloaderData(player)!!.status)
        assertEquals("3.0", repository.getDownloaderData("com.example.radio")!!.appVersion)
        assertNull(repository.getDownloaderData("com.example.clock"))
    }
}
