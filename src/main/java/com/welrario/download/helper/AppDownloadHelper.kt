/*
 * Coordinates app-package downloads for a FragmentActivity and keeps a download table and an
 * installed-apps table in step with what the package manager reports. Construction reconciles the
 * stored rows with installed packages, registers an install/uninstall receiver and observes its
 * events on a bus; each event updates the tables again. One Downloader is held at a time.
 * downloadTask uses the stored status of the current task to decide whether to replace it, resume
 * it or queue a row, and each completed download starts the next queued row through
 * downloadNextTask. Status 7 is the value this class writes for packages it finds installed.
 */
package com.welrario.download.helper

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.google.gson.Gson
import com.jeremyliao.liveeventbus.LiveEventBus
import com.welrario.appDownload.R
import com.welrario.download.Downloader
import com.welrario.download.core.OnDownloadListener
import com.welrario.download.core.database.DownloadRepository
import com.welrario.download.core.database.DownloaderDatabase
import com.welrario.download.core.database.InstalledApplicationRepository
import com.welrario.download.core.model.DownloaderData
import com.welrario.download.core.model.InstalledApplicationEntity
import com.welrario.download.core.receiver.AppInstallUninstallReceiver
import com.welrario.download.core.receiver.APP_INFO_CHANGE
import com.welrario.download.core.receiver.CHANGE_TYPE_APP_INSTALL
import com.welrario.download.core.receiver.CHANGE_TYPE_APP_UNINSTALL
import com.welrario.download.core.receiver.resetAppInfoChangesEntity
import com.welrario.download.core.receiver.model.AppInfoChangesEntity
import com.welrario.download.util.ToastUtil
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

class AppDownloadHelper constructor(val context: FragmentActivity) : LifecycleObserver {

    private val TAG: String = "DownloadHelper"

    /**
     * The single active downloader. Creating a new task replaces this reference, and
     * getCurrentInfo looks up the stored row through its package name.
     */
    private var downloader: Downloader? = null
    var downloadRepository: DownloadRepository
        private set
    private var installedApplicationRepository: InstalledApplicationRepository
    private var isInstallApp = false
    private var isResume: Boolean = true
    private val installPackageNames = ArrayList<String>()
    private var appInstallUninstallReceiver: AppInstallUninstallReceiver? = null

    /**
     * The order matters here. Both repositories must exist before the reconciliation calls that
     * follow, and the stored rows are corrected before the receiver starts delivering new install
     * or uninstall events.
     */
    init {
        downloadRepository =
            DownloadRepository.getInstance(DownloaderDatabase.getAppDatabase(context).downloaderDao())
        installedApplicationRepository =
            InstalledApplicationRepository.getInstance(DownloaderDatabase.getAppDatabase(context).installedApplicationDao())
        context.lifecycle.addObserver(this)
        installedApplicationRepository.update(context)
        correctionTaskStatus()
        checkInstallApplications()
        checkUninstallApplications()
        appInstallUninstallReceiver = AppInstallUninstallReceiver.initReceiver(context)

        // The observer is bound to the activity lifecycle, so events arrive only while the
        // activity is active. Each event is handled once and then cleared with
        // resetAppInfoChangesEntity.
        LiveEventBus.get(APP_INFO_CHANGE, AppInfoChangesEntity::class.java).observe(context, {
            when (it?.changeType) {
                CHANGE_TYPE_APP_INSTALL -> {
                    val packageName = it.packageName
                    if (packageName != null) {
                        // The row is read before its status changes, because its path is needed
                        // afterwards to remove the downloaded file of the now-installed package.
                        val downloaderData = downloadRepository.getDownloaderData(packageName)
                        //更新状态
                        downloadRepository.updateStatus(7, packageName)
                        deleteFile(downloaderData?.path)
                    }
                }
                CHANGE_TYPE_APP_UNINSTALL -> {
                    val packageName = it.packageName
                    if (packageName != null) {
                        // The file path is read before the row is deleted; once the row is gone
                        // the path can no longer be found.
                        val downloaderData = downloadRepository.getDownloaderData(packageName)
                        deleteFile(downloaderData?.path)
                        downloadRepository.delete(packageName)
                    }
                }
                else -> {

                }
            }
            resetAppInfoChangesEntity()
            // Both the installed-apps table and the download statuses are refreshed after every
            // event, including events of an unknown type.
            installedApplicationRepository.update(context)
            checkInstallApplications()
        })
    }

    /**
     * This blocks the calling thread, here the constructor, until the IO work is finished. For
     * each row returned by getTask2or5or7, the task and its file are removed. A status-7 row is
     * inserted again only if the package is still on the device.
     */
    fun correctionTaskStatus() = runBlocking(Dispatchers.IO) {
        val dao = downloadRepository.dao
        val task2or5or7 = dao.getTask2or5or7()
        task2or5or7?.forEach {
            it?.packageName?.let { task ->
                deleteTask(task)
                insertInstalledApplicationTask(task)
            }
        }
        downloadRepository.resetInstallingAppToDownloadSuccess()
    }

    /**
     * 查询数据库中的已安装记录进行校验，如果未安装，在下载列表删除，重新插入一条已安装信息。
     */
    fun checkUninstallApplications() = runBlocking(Dispatchers.IO) {
        val installedPackages = context.packageManager.getInstalledPackages(0)
        downloadRepository.queryInstalledApplications()?.forEach {
            it?.packageName?.let { packageName ->
                var isInstalled = false
                installedPackages.forEach { systemEntity ->
                    if (systemEntity.packageName == packageName && systemEntity?.versionName == it?.appVersion) {
                        isInstalled = true
                    }
                }
                if (!isInstalled) {
                    //已经卸载。
                    downloadRepository.delete(packageName)
                    insertInstalledApplicationTask(packageName)
                }
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onActivityCreate() {
        // Looper.myQueue is the queue of the thread that runs the lifecycle callback, which is the
        // main thread.
        val mainQueue = Looper.myQueue()
        mainQueue.addIdleHandler {
            downloadNextTask()
            // Returning false removes the idle handler, so the queue is started only once, on the
            // first idle moment after creation.
            return@addIdleHandler false//一次性
        }
    }

    fun downloadNextTask() {
        // The next row is looked up with status 1. If the current downloader's row still has
        // status 2, nothing new starts. When there is no downloader, an empty package name is used
        // for the lookup.
        val nextDownloadTask = downloadRepository.getNextDownloadTask(1)
        if (nextDownloadTask != null) {
            val downloaderData =
                downloadRepository.getDownloaderData(downloader?.mDownloadTask?.packageName ?: "")
            if (downloaderData?.status == 2) {
                return
            }
            createNewDownloadTask(nextDownloadTask)
        }
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onActivityPause() {
        isResume = false
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onActivityDestroy() {
        if (appInstallUninstallReceiver != null) {
            try {
                // Any exception from unregisterReceiver is ignored, for example when the receiver
                // is not registered. In that case the field keeps its value.
                context.unregisterReceiver(appInstallUninstallReceiver)
                appInstallUninstallReceiver = null
            } catch (e: Exception) {
            }
        }
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onActivityResume() {
        isResume = true
        if (installPackageNames.size > 0) {
            val s = installPackageNames[0]
            installPackageNames.remove(s)
        }
        // The flag is cleared before the repository call, so the reset runs once for each time the
        // flag is set.
        if (isInstallApp) {
            isInstallApp = false
            downloadRepository.resetInstallingAppToDownloadSuccess()

        }
    }

    /**
     * 判断当前下载任务是否与传入任务一致
     * 不一致：创建一个新的下载任务替换
     * 一致：唤醒开始/继续/下载
     */
    fun checkDownloadTask(downloaderData: DownloaderData) {
        // When there is no downloader, currentInfo can be null. The comparison then differs for a
        // package that is not null, and a new task is created.
        val currentInfo = getCurrentInfo()
        if (currentInfo?.packageName != downloaderData.packageName
            || downloaderData.appVersion != currentInfo?.appVersion
        ) {
            createNewDownloadTask(downloaderData)
        } else {
            downloader?.download()
        }
    }

    /**
     * The branch depends on the stored status of the task now held. Statuses 1, 4 and 5 resume or
     * replace the task through checkDownloadTask. Statuses 3 and 7 replace it only for a different
     * package or version. Status 6 does nothing, and a missing row starts the new task directly.
     */
    fun downloadTask(downloaderData: DownloaderData) {
        val currentInfo = getCurrentInfo()
        if (downloader != null) {
            when (currentInfo?.status) {
                1 -> {
                    checkDownloadTask(downloaderData)
                }
                2 -> {
                    // The current task is left running. The request is only stored as a status-1
                    // row with a new timestamp, so downloadNextTask can pick it up from
                    // onCompleted later.
                    downloadRepository.insertNewDownload(
                        DownloaderData(
                            downloaderData.url,
                            downloaderData.filename,
                            1,
                            downloaderData.packageName,
                            downloaderData.appName,
                            downloaderData.type,
                            downloaderData.appVersion,
                            System.currentTimeMillis().toString()
                        )
                    )
                }
                3 -> {
                    if (downloaderData.packageName != currentInfo?.packageName || downloaderData.appVersion != currentInfo?.appVersion) {
                        createNewDownloadTask(downloaderData)
                    }
                }
                4 -> {
                    checkDownloadTask(downloaderData)
                }
                5 -> {
                    checkDownloadTask(downloaderData)
                }
                6 -> {
                }
                7 -> {
                    if (downloaderData.packageName != currentInfo?.packageName || downloaderData.appVersion != currentInfo?.appVersion) {
                        createNewDownloadTask(downloaderData)
                    }
                }
                null -> {
                    //新进来的任务
                    createNewDownloadTask(downloaderData)
                }
                else -> {
                }
            }
        } else {
            createNewDownloadTask(downloaderData)
        }
    }


    fun createNewDownloadTask(downloaderData: DownloaderData) {
        // The previous downloader reference is overwritten. Of all the listener callbacks, only
        // completion acts, by chaining to the next queued row.
        downloader = Downloader.Builder(
            context,
            downloaderData.url
        )
            .setAppInfo(
                downloaderData.packageName,
                downloaderData.appName,
                downloaderData.type,
                downloaderData.appVersion
            )
            .downloadListener(object : OnDownloadListener {
                override fun onStart() {
                }

                override fun onPause() {
                }

                override fun onResume() {
                }

                override fun onProgressUpdate(percent: Int, size: Long, totalSize: Long) {
                }

                override fun onFailure(errMsg: String?) {
                }

                override fun onCancel() {
                }

                override fun onCompleted(file: File?) {
                    downloadNextTask()
                }
            })
            .build()
        downloader?.download()
    }

    fun openApp(packageName: String?) {
        if (packageName != null) {
            // An app with a stored row that is no longer installed has its task and file removed,
            // and the user is told to reinstall it.
            if (checkApplicationInstalled(packageName)) {
                val intentForPackage =
                    context.packageManager.getLaunchIntentForPackage(packageName)
                if (intentForPackage != null)
                    context.startActivity(intentForPackage)
            } else {
                deleteTask(packageName)
                val downloaderData = downloadRepository.getDownloaderData(packageName)
                deleteFile(downloaderData?.path)
                ToastUtil(context).show(context.resources.getString(R.string.app_has_been_uninstalled_please_reinstall))
            }
        }
    }

    fun getCurrentInfo(): DownloaderData? {
        // Returns the stored row for the active download, keyed by the downloader's package name,
        // or whatever the repository returns for a null name.
        return downloadRepository.getDownloaderData(downloader?.mDownloadTask?.packageName)
    }

    /**
     * Cancels the download only when it is the active one, and clears the reference so that the
     * next task starts fresh. It then removes the file and the row, stores a status-7 row again if
     * the package is installed, and moves on to the queue. It returns true only when a row
     * existed.
     */
    fun deleteTaskCancelTask(packageName: String): Boolean {
        var downloaderData: DownloaderData? =
            downloadRepository.getDownloaderData(packageName)
        if (downloaderData != null) {
            if (getCurrentInfo()?.packageName == packageName) {
                downloader?.cancelDownload()
                downloader = null
            }
            val path = downloaderData.path
            if (path != null) {
                var file = File(path)
                if (file.exists()) {
                    file.delete()
                }
            }
            downloadRepository.delete(packageName)
            insertInstalledApplicationTask(packageName)
            downloadNextTask()
            return true
        } else {
            insertInstalledApplicationTask(packageName)
            downloadNextTask()
            return false
        }
    }

    /**
     * Unlike deleteTaskCancelTask, this does not touch the active downloader. It only removes the
     * file and the stored row.
     */
    fun deleteTask(packageName: String) {
        val downloaderData =
            downloadRepository.getDownloaderData(packageName)
        if (downloaderData != null) {
            val path = downloaderData.path
            if (path != null) {
                deleteFile(path)
            }
            downloadRepository.delete(packageName)
        }
    }

    /**
     * runBlocking with no dispatcher runs on the calling thread and blocks it. Gson writes any
     * null list entries as JSON null.
     */
    fun getDownloadFileList(): String = runBlocking {
        val downloaderDataList: List<DownloaderData?> = downloadRepository.getAllDownloaderData()
        val gson = Gson()
        gson.toJson(downloaderDataList)
    }

    /**
     * A plain file download with no package name or version, stored with type 5 and status 1.
     */
    fun downloadFile(url: String) {
        downloadTask(
            DownloaderData(
                url, null, 1, null, null,
                5, null, System.currentTimeMillis().toString()
            )
        )
    }


    fun downloadFile(url: String, packageName: String, appVersion: String, appName: String, type: Int) {
        //判断是否已安装
        if (installedApplicationRepository.isApplicationInstalled(packageName,appVersion)) {
            downloadRepository.insertNewDownload(
                DownloaderData(
                    null, null, 7, packageName, appName,
                    type, appVersion, System.currentTimeMillis().toString()
                )
            )
            openApp(packageName)
        } else {
            downloadTask(
                DownloaderData(
                    url, null, 1, packageName, appName,
                    type, appVersion, System.currentTimeMillis().toString()
                )
            )
        }
    }

    /**
     * This is a linear scan of the installed packages. Only the first match inserts a row, using
     * the installed versionName, type 1 and no app name. A package that is not installed inserts
     * nothing.
     */
    fun insertInstalledApplicationTask(packageName: String) {
        val packageInfos = context.packageManager.getInstalledPackages(0)
        packageInfos.forEach {
            if (it.packageName == packageName) {
                val downloaderData = DownloaderData(
                    null, null, 7, packageName, null, 1,
                    it.versionName, System.currentTimeMillis().toString()
                )
                downloadRepository.insertNewDownload(downloaderData)
                return
            }
        }

    }

    fun checkApplicationInstalled(packageName: String): Boolean {
        return try {
            // getPackageInfo throws for an unknown package, which the catch turns into false. Any
            // installed version counts.
            val packageInfo = context.packageManager.getPackageInfo(packageName, 0)
            null != packageInfo
        } catch (e: Exception) {
            false
        }
    }

    /**
     * A null path or a missing file is a no-op. The result of delete is not checked.
     */
    fun deleteFile(path: String?) {
        if (path != null) {
            val file = File(path)
            if (file.exists()) {
                file.delete()
            }
        }
    }


    fun getInstalledApplicationFromSystem(): List<InstalledApplicationEntity?>? {
        return installedApplicationRepository.queryInstalledApplications()
    }

    /**
     * Every downloaded row whose package is installed at the same version is moved to status 7.
     */
    fun checkInstallApplications() {
        downloadRepository.queryDownloadedApplications()?.forEach {
            if (installedApplicationRepository.isApplicationInstalled(it.packageName,it.appVersion)) {
                downloadRepository.updateStatus(7, it?.packageName)
            }
        }
    }

    companion object
}
