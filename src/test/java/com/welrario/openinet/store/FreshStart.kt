package com.welrario.openinet.store

import android.os.Looper
import android.provider.Settings
import androidx.room.RoomDatabase
import androidx.tvprovider.media.tv.TvContractCompat
import androidx.tvprovider.media.tv.TvProviderStandIn
import com.welrario.download.core.database.DownloadRepository
import com.welrario.download.core.database.DownloaderDatabase
import com.welrario.download.core.database.InstalledApplicationRepository
import com.welrario.filedownload.core.database.FileDownloadDB
import com.welrario.filedownload.core.database.FileDownloadRepository
import com.welrario.openinet.custom.launcher.db.CustomDB
import com.welrario.openinet.recommend.model.TvMediaDatabase
import com.welrario.openinet.store.database.dao.AppDatabase
import com.welrario.openinet.store.database.dao.collect.CollectRepository
import com.welrario.openinet.store.database.dao.history.HistoryRepository
import com.welrario.openinet.store.database.dao.noaccess.NoAccessRepository
import com.welrario.openinet.store.database.dao.scale.WebScaleRepository
import com.welrario.openinet.store.database.dao.ua.UAMappingRepository
import com.welrario.openinet.store.database.dao.ua.UserSelectUARepository
import com.welrario.openinet.ui.main.MainActivity
import com.welrario.server.Services
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.time.Duration

/**
 * Robolectric keeps static state and files from test to test; a new install starts with no
 * databases, opened anew.
 */
fun forgetDatabase() {
    forgetInstances()
    val app = RuntimeEnvironment.getApplication()
    // Each database is deleted by name; the downloader's lives under the external files folder, so
    // it goes by its full path.
    listOf("DB_Ob_2_0.db", "file_download.db", "tv_media.db", "custom.db", "metax_ad.db").forEach { app.deleteDatabase(it) }
    app.deleteDatabase(File(app.getExternalFilesDir(null), "database/downloader_db").path)
}

private fun forgetInstances() {
    // Room singletons, closed before their fields are cleared; the downloader's field is named
    // INSTANCE.
    val databases = listOf(AppDatabase::class.java to "instance", FileDownloadDB::class.java to "instance",
        DownloaderDatabase::class.java to "INSTANCE")
    databases.forEach { (type, name) ->
        (type.getDeclaredField(name).apply { isAccessible = true }.get(null) as RoomDatabase?)?.close()
    }
    val repositories = listOf(CollectRepository::class.java, HistoryRepository::class.java,
        NoAccessRepository::class.java, WebScaleRepository::class.java, UAMappingRepository::class.java,
        UserSelectUARepository::class.java, FileDownloadRepository::class.java, DownloadRepository::class.java,
        InstalledApplicationRepository::class.java, TvMediaDatabase::class.java, CustomDB::class.java).map { it to "instance" }
    // the ad SDK's cache, requests and trackers
    com.quanebex.ad.cache.AdDataHelper.mInstance = null
    com.quanebex.ad.manager.AdManager.mInstance = null
    com.quanebex.ad.event.VastTrack.mInstance = null
    // the home screen's databases, which a last test's workers may still be opening, are only let go
    (databases + repositories).forEach { (type, name) ->
        type.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
    }
}

/**
 * Controllers of every start, kept until finishStarted ends them.
 */
private val started = ArrayList<ActivityController<MainActivity>>()

/**
 * Starts the program; finishStarted() ends what a test started, so that static observers don't
 * reach activities of earlier tests.
 */
fun startMainActivity(): ActivityController<MainActivity> {
    deviceId()
    // work an earlier test left running (events sent, the first start's worker) may open the
    // database again in that test's folder; under getInstance's lock it is opened here instead
    val app = RuntimeEnvironment.getApplication()
    synchronized(AppDatabase) {
        val database = AppDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.get(null) as AppDatabase?
        if (database != null && database.openHelper.readableDatabase.path != app.getDatabasePath("DB_Ob_2_0.db").path) forgetInstances()
        AppDatabase.getInstance(app)
    }
    return Robolectric.buildActivity(MainActivity::class.java).setup().also { started.add(it) }
}

/* The host: the app's servers on this machine, a TV's ANDROID_ID and TV provider (Robolectric starts without them). */
fun deviceId() {
    Services.start()
    val resolver = RuntimeEnvironment.getApplication().contentResolver
    if (resolver.acquireContentProviderClient(TvContractCompat.AUTHORITY)?.also { it.close() } == null) {
        Robolectric.setupContentProvider(TvProviderStandIn::class.java, TvContractCompat.AUTHORITY)
    }
    // Tests that decode the home page head expect this ANDROID_ID as ifa.
    Settings.Secure.putString(resolver, "android_id", "a1b2c3")
}

fun finishStarted() {
    // A test may already have destroyed its activity, so a second destroy is skipped.
    started.forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
    started.clear()
}

/** Runs the main looper until the condition holds, for the work done in the background. */
fun waitFor(condition: () -> Boolean) {
    // Fails after ten seconds; each round advances the main looper 20 ms and sleeps 20 ms of real
    // time for the background threads.
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        Thread.sleep(20)
    }
}
