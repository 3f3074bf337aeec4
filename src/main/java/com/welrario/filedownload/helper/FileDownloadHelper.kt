/*
 * Runs one download at a time and queues the rest in a repository-backed table, keyed to an
 * activity's lifecycle. New tasks arrive as FileDownloadEntity events on the LiveEventBus
 * "download_task" topic. Each event is stored, reloaded to get its id, renamed if its file name
 * clashes, and then either left waiting or handed to a FileDownloader. The downloader's listener
 * writes status codes back: 2 while in progress, 3 when done, 4 on failure and 5 when paused. On
 * completion it starts the next task found by getNextDownloadTask(1). The shared isDownloading
 * flag is mirrored to an optional IDownloadingListener, and a disk check plus a two-second Timer
 * stops work when free space falls under 100 MB.
 */
package com.welrario.filedownload.helper

import android.annotation.SuppressLint
import android.content.Context
import android.os.Environment
import android.os.Looper
import android.os.StatFs
import androidx.databinding.Observable
import androidx.databinding.ObservableBoolean
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.jeremyliao.liveeventbus.LiveEventBus
import com.welrario.download.R
import com.welrario.filedownload.FileDownloader
import com.welrario.filedownload.core.OnDownloadListener
import com.welrario.filedownload.core.database.FileDownloadDB
import com.welrario.filedownload.core.database.FileDownloadRepository
import com.welrario.filedownload.core.model.FileDownloadDaoEntity
import com.welrario.filedownload.core.model.FileDownloadEntity
import com.welrario.filedownload.util.ToastUtil
import java.io.File
import java.util.Timer
import java.util.TimerTask
import java.util.regex.Pattern

/**
 * 文件下载封装类，用于管理管理文件下载的帮助类 用于处理同一时间只能有一个下载线程
 * 当需要下载文件时直接将FileDownloadEntity内容发送给LiveEventBus的"download_task"主题 如果当前没有正在下载的任务则立即开始下载 反之则将任务放入下载列表等待
 * */
class FileDownloadHelper(context: FragmentActivity,android11Support:()->Unit) : LifecycleObserver {
    private val TAG = "DownloadHelper"
    var context: FragmentActivity = context
        private set
    /**
     * Ids of finished type-1 tasks whose install was deferred because the activity was paused;
     * onActivityResume drains them one per resume.
     */
    private val installTaskIds = arrayListOf<Int>()
    /**
     * Starts true so an install requested before the first ON_RESUME event is not deferred.
     */
    private var isResume = true
    /**
     * Counts consecutive rename retries made through fileExistError; onCompleted resets it to 0.
     */
    private var downloadFailedTimes = 0
    var availableSizeTimer: Timer? = null
        private set
    /**
     * Last speed reported by onProgressUpdate; it is never cleared when a download stops.
     */
    var downloadSpeed: Long = 0
    /**
     * Set true when a download is started or reported started, and false on pause, failure,
     * completion, deletion or low disk. Observers only hear real changes, because
     * ObservableBoolean notifies only when the value differs.
     */
    private val isDownloading = ObservableBoolean()

    /** 文件下载仓库类*/
    var downloadRepository: FileDownloadRepository
        private set

    /**
     * The repository must be assigned before the event observer below can run, since every event
     * writes through it.
     */
    init {
        //仓库类
        downloadRepository =
            FileDownloadRepository.getInstance(FileDownloadDB.getAppDatabase(this.context).downloaderDao())
        android11Support()
        // Adding the observer brings it up to the activity's current state, so if the activity is
        // already created, onActivityCreate runs during this call.
        this.context.lifecycle.addObserver(this)
        isDownloading.set(false)
        LiveEventBus.get(
            "download_task",
            FileDownloadEntity::class.java
        ).observe(this.context) {
            //查询是否已经存在下载中的任务
            if (isDownloading.get()) {
                //存在创建任务添加队列
                ToastUtil(this.context).show(this.context.getString(R.string.Add_to_download_queue))
            }else{
                ToastUtil(this.context).show(this.context.getString(R.string.Start_downloading))
            }
            // The database assigns the id, so the row is read back by its creation time. This
            // relies on downloadTime being unique among rows.
            val downloadEntity = FileDownloadDaoEntity(it.url,it.fileName,it.time, it.type, it.contentLength)
            //插入到本地数据库
            downloadRepository.insertNewDownload(downloadEntity)
            //根据创建时间查询数据库
            val task = downloadRepository.getTaskByTime(downloadEntity.downloadTime)
            //修改下载路径
            task?.path = getDownloadPath() + File.separator + it.fileName
            //开始下载
            downloadTask(task!!)
        }
        //监听是否有下载任务 通知界面按钮状态
        isDownloading.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
            // Runs only on actual flag changes; before setDownloadingListener is called, those
            // changes are dropped.
            override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
                downloadingListener?.isDownloading(isDownloading.get())
            }
        })
        downloadRepository.updateStatus2To5()
    }

    /**
     * Returns the observable itself, so callers can both read it and register their own callbacks.
     */
    fun isDownloading() = isDownloading

    private var downloadingListener: IDownloadingListener? = null

    /** 文件下载管理类*/
    var fileDownloader: FileDownloader? = null


    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onActivityDestroy() {
        // The disk check's timer would otherwise keep running and hold the activity.
        availableSizeTimer?.cancel()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onActivityCreate() {
        // The task resumes on the first idle moment of the main queue, after the activity has
        // finished its startup work. It goes through downloadTask again, so renaming and the disk
        // check apply to it.
        Looper.myQueue().addIdleHandler{
            if (!isDownloading.get()){
                //从队列中查询出等待中的任务
                val task = downloadRepository.getNextDownloadTask(1)
                if (task!=null){
                    downloadTask(task)
                }
            }
            // Returning false removes the handler, so this resume attempt happens once per
            // ON_CREATE.
            return@addIdleHandler false
        }

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onActivityPause() {
        isResume = false
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onActivityResume() {
        isResume = true
        // Only the first deferred id is handled here; with isResume now true, addToInstallTasks
        // installs it at once instead of re-queuing it.
        if (installTaskIds.size > 0) {
            val taskId = installTaskIds.get(0)
            installTaskIds.remove(taskId)
            addToInstallTasks(taskId)
        }
    }

    /**
     * - 功能：添加暂停下载任务
     * - 内容：设置任务状态为暂停，调用暂停方法
     * */
    fun pauseTask(taskId: Int) {
        downloadRepository.updateStatus(5, taskId)
        // A task that is only queued is just marked; the running download goes on.
        if (fileDownloader?.mFileDownloadTask?.entity?.id == taskId) pauseTask()
    }

    /**
     * - 功能：暂停正在下载的任务
     * - 内容：暂停正在下载的任务， 如果下载队列中存在下一个下载任务立即执行
     * */
    fun pauseTask() {
        // The downloader is dropped after pausing, so checkDownloading reports idle from here on.
        fileDownloader?.pauseDownload()
        fileDownloader = null
        isDownloading.set(false)
        //查询是否存在等待中的任务
        if (checkDisk(0))return
        val nextTask = downloadRepository.getNextDownloadTask(1)
        //存在立即开始
        if (nextTask != null) {
            // Goes straight to createNewDownloadTask, skipping renaming and re-insertion. The flag
            // turns true again only when onStart fires.
            createNewDownloadTask(nextTask)
        }
    }

    /**
     * - 功能：添加安装任务
     * - 内容：下载完成后如果任务是安装包则直接安装
     * */
    fun addToInstallTasks(taskId: Int) {
        val task = downloadRepository.getTaskById(taskId)
        if (task != null) {
            // Only records with type 1 are installed; other types finish without further action.
            if (task.type != null && task.type == 1) {
                if (isResume) {
                    installApp(task.path, context)
                } else {
                    installTaskIds.add(taskId)
                }
            }
        }
    }


    /**
     * - 功能：下载任务
     * - 内容：如果当前已经存在下载中的任务，当前插入的任务自动设置为等待下载
     * */
    fun downloadTask(fileDownloadDaoEntity: FileDownloadDaoEntity) {
        // A task without an id is checked with 0, so low disk only shows the toast and nothing is
        // written for it.
        if (checkDisk(fileDownloadDaoEntity.id?:0))return
        val fileName = fileDownloadDaoEntity.filename
        // Names without a dot skip renaming but are still queued or started; a null name skips
        // everything.
        val index = fileName?.lastIndexOf(".")
        if (fileName != null) {
            if (index != null) {
                if (index!=-1){
                    //修改下载名称
                    var name = fileName.substring(0, index)
                    val end = fileName.substring(index + 1, fileName.length)
                    var entity = downloadRepository.queryFileName(fileName)
                    // A clash counts only with a live record of a different row, so a task
                    // re-entering here (from onActivityCreate) keeps its own name. Example:
                    // "app.apk" taken gives "app(1).apk", then "app(2).apk" until one is free.
                    if (entity != null && !entity.isDeleted  && entity.id != fileDownloadDaoEntity.id) {
                        var create = true
                        while (create) {
                            name = namePlus1(name)
                            val newName = "$name.$end"
                            val entity = downloadRepository.queryFileName(newName)
                            if (entity == null || entity.isDeleted) {
                                create = false
                                fileDownloadDaoEntity.filename = newName
                                fileDownloadDaoEntity.path = getDownloadPath() + File.separator + newName
                            }
                        }
                    }
                }
                // While another task is waiting or running, the record is only saved;
                // getNextDownloadTask picks it up later.
                if (checkDownloading()) {
                    downloadRepository.insertNewDownload(fileDownloadDaoEntity)
                } else {
                    // The flag is raised before the downloader exists, so events arriving in
                    // between see a busy helper.
                    isDownloading.set(true)
                    downloadRepository.insertNewDownload(fileDownloadDaoEntity)
                    createNewDownloadTask(fileDownloadDaoEntity)
                }
            }
        }
    }

    /**
     * Adds or bumps a trailing counter in brackets. "a" becomes "a(1)", "report(9)" becomes
     * "report(10)", and "a(x)" or "a()" fails the digit test and becomes "a(x)(1)" or "a()(1)".
     */
    fun namePlus1(oldName: String): String{
        if(oldName.endsWith(")")){
            val index = oldName.lastIndexOf("(")
            if (index !=-1){
                val number = oldName.substring(index+1, oldName.length-1)
                if (isInteger(number)){
                    val name = oldName.substring(0, index + 1)
                    return  "${name}${number.toInt() + 1})"
                }
            }
        }
        return "$oldName(1)"
    }

    /**
     * Accepts one or more ASCII digits only, with no sign; an empty string does not match.
     */
    fun isInteger(str: String?): Boolean {
        val regex = "^[0-9]+$"
        val pattern: Pattern = Pattern.compile(regex)
        return pattern.matcher((str)).matches()
    }

    /**
     * This is reached from fileExistError. It is retried at most three times in a row; a finished
     * download resets the count. On the fourth call the counter resets to 0 and the task is left
     * alone.
     */
    fun downloadTaskByPermission(taskId: Int){
        if (downloadFailedTimes == 3)
        {
            downloadFailedTimes = 0
            return
        }
        // The counter grows before the disk check, so an attempt stopped by low space still counts
        // toward the limit of three.
        downloadFailedTimes++
        if (checkDisk(taskId))return
        val newTask = downloadRepository.getTaskById(taskId)
        val fileName = newTask?.filename
        val index = fileName?.lastIndexOf(".")
        if (newTask != null && fileName != null) {
            if (index != null) {
                if (index!=-1){
                    //修改下载名称
                    var name = fileName.substring(0, index)
                    val end = fileName.substring(index + 1, fileName.length)
                    var create = true
                    // Unlike downloadTask, this always takes at least one new suffix. A candidate
                    // is accepted only when no live record uses it and no file with that name
                    // exists in the download folder.
                    while (create) {
                        // With "app.apk" free in the database but "app(1).apk" already on disk,
                        // the loop moves on to "app(2).apk".
                        name = namePlus1(name)
                        val newName = "$name.$end"
                        val entity = downloadRepository.queryFileName(newName)
                        val file = File(getDownloadPath(), newName)
                        if ((entity == null || entity.isDeleted) && !file.exists()) {
                            create = false
                            newTask.filename = newName
                            newTask.path = getDownloadPath() + File.separator + newName
                        }
                    }
                    //重置任务信息
                    newTask.status = 1
                    newTask.percent = 0
                    newTask.size = 0
                    // The downloader still holds this very task, which never started; it does not
                    // make the renamed task wait.
                    if (checkDownloading() && fileDownloader?.mFileDownloadTask?.entity?.id != taskId) {
                        downloadRepository.insertNewDownload(newTask)
                    } else {
                        isDownloading.set(true)
                        downloadRepository.insertNewDownload(newTask)
                        createNewDownloadTask(newTask)
                    }
                }
            }
        }
    }


    /**
     * - 功能：检查下载状态是否为可下载状态
     * - 内容：如果当前下载器中的任务状态为下载队列等待（status = 1）或 下载中（status = 2）返回true
     * */
    fun checkDownloading(): Boolean {
        // The status is read from the repository, not the downloader, so a downloader whose record
        // is already 3, 4 or 5 counts as idle. Having no downloader also gives false.
        val taskId = fileDownloader?.mFileDownloadTask?.entity?.id
        taskId?.let {
            val task = downloadRepository.getTaskById(it)
            if (task?.status == 1 || task?.status == 2) {
                return true
            }
        }
        return false
    }

    fun getDownloadingListener(): IDownloadingListener? {
        return downloadingListener
    }

    fun setDownloadingListener(downloadingListener: IDownloadingListener?) {
        this.downloadingListener = downloadingListener
    }

    /**
     * - 功能：创建下载任务
     * - 内容：通过entity创建下载任务和监听器并开始下载
     * */
    fun createNewDownloadTask(fileDownloadDaoEntity: FileDownloadDaoEntity) {
        // Cancels the previous downloader's task before it is replaced, so two downloads never run
        // from this helper.
        fileDownloader?.mFileDownloadTask?.cancel()
        fileDownloader = FileDownloader.Builder(context,fileDownloadDaoEntity)
            .downloadListener(object : OnDownloadListener {
                override fun onCancel() {
                }

                override fun onStart() {
                    // This sets the flag for starts made directly through createNewDownloadTask,
                    // such as those from pauseTask and onCompleted.
                    isDownloading.set(true)
                }

                override fun onPause(entity: FileDownloadDaoEntity) {
                    downloadRepository.updateDownload(entity.id,5,entity.percent,entity.size,entity.totalSize)
                }

                override fun onProgressUpdate(entity: FileDownloadDaoEntity, speed: Long) {
                    // Writes status 2 and progress on every update, which keeps checkDownloading
                    // reporting busy.
                    downloadRepository.updateDownload(entity.id,2,entity.percent,entity.size,entity.totalSize)
                    downloadSpeed = speed
                }

                override fun onCompleted(entity: FileDownloadDaoEntity) {
                    downloadRepository.updateDownload(entity.id,3,100,entity.size,entity.totalSize)
                    downloadFailedTimes = 0
                    // Uses the id of the entity this downloader was built with, not the callback's
                    // entity.
                    addToInstallTasks(fileDownloadDaoEntity.id?:0)
                    isDownloading.set(false)
                    //查询是否存在等待中的其他任务
                    val task = downloadRepository.getNextDownloadTask(1)
                    task?.let {
                        // This return leaves onCompleted. On low space checkDisk marks the next
                        // task 5, so it is not started and no finish toast appears.
                        if (checkDisk(it.id?:0))return
                        createNewDownloadTask(it)
                    } ?: kotlin.run {
                        ToastUtil(context).show(context.getString(R.string.Download_finished))
                    }
                }

                override fun onFailure(entity: FileDownloadDaoEntity, errMsg: String?) {
                    isDownloading.set(false)
                    // Records status 4 with the progress reached; the next waiting task is not
                    // started from here.
                    downloadRepository.updateDownload(entity.id,4,entity.percent,entity.size,entity.totalSize)
                }

                override fun fileExistError(taskId: Int) {
                    // Fired with the task's id; downloadTaskByPermission renames it and retries up
                    // to three times in a row.
                    downloadTaskByPermission(taskId)
                }
            }).build()
        // fileDownloader is assigned before download() runs, so callbacks and checkDownloading see
        // the new instance.
        fileDownloader?.download()
    }

    /**
     * - 功能：检查可用磁盘空间
     * - 内容：通过Android系统提供的共享区域来获取当前磁盘的可用空间，进而和阈值进行比较
     * - 内容：小于阈值返回true 否则返回false
     * - 内容：如果小于阈值，根据当前的下载任务id设置其下载状态为暂停
     * */
    fun checkDisk(taskId : Int): Boolean {
        // The size is in MB; the -1 returned on a StatFs failure also counts as too little space.
        if(getAvailableDownloadDirectorySize() < 100){
            ToastUtil(context).show(context.getString(R.string.Insufficient_Disk_Space))
            // Id 0 stands for "no record"; any other id is set to status 5.
            if (taskId != 0){
                downloadRepository.updateStatus(5,taskId)
            }
            return true
        }
        // Each successful check restarts the timer, so disk polling resumes whenever a new
        // download is about to begin.
        startTimer()
        return false
    }

    /**
     * - 功能：检查磁盘空间定时器
     * - 内容：定时服务用于监听系统可用磁盘空间大小， 当磁盘空间小于阈值时暂停并取消当前下载任务，
     * - 内容：没有下载中的任务时停止定时器
     * */
    fun startTimer() {
        // The old timer is cancelled first, so only one Timer polls at a time.
        availableSizeTimer?.cancel()
        availableSizeTimer = null
        availableSizeTimer = Timer()
        val task: TimerTask = object : TimerTask() {
            override fun run() {
                val availableSize = getAvailableDownloadDirectorySize()
                // This runs on the Timer's own thread; the flag is only read here.
                if (isDownloading.get()) {
                    // The downloader and the flag belong to the main thread, so the stop runs there.
                    if (availableSize < 100) context.runOnUiThread {
                        ToastUtil(context).show(context.getString(R.string.Insufficient_Disk_Space))
                        downloadRepository.updateStatus(5, fileDownloader?.mFileDownloadTask?.entity?.id ?: 0)
                        isDownloading.set(false)
                        fileDownloader?.cancelDownload()
                        fileDownloader = null
                    }
                }else{
                    // With nothing downloading, the timer stops itself until the next checkDisk
                    // call restarts it.
                    availableSizeTimer?.cancel()
                }
            }
        }
        // The first check runs after 2000 ms, then every 2000 ms.
        availableSizeTimer?.scheduleAtFixedRate(task, 2000, 2000)
    }


    /**
     * - 功能：删除下载任务
     * - 内容：根据任务id删除对应的下载记录和本地磁盘文件（当删除的任务id为-1时代表全部删除）
     * */
    fun deleteTask(id : Int) {
        // The path is read before the record is removed; for -1 it is simply unused.
        val path = downloadRepository.getTaskById(id)?.path
        if(id == -1){
            //先暂停任务
            isDownloading.set(false)
            fileDownloader?.cancelDownload()
            fileDownloader = null
            //清空数据库
            downloadRepository.delete()
            //递归删除文件夹
            val file = File(getDownloadPath())
            // Removes the download folder itself, not just its contents.
            if (file.exists() && file.isDirectory) {
                deleteDirectory(file)
            }
        }else{
            // When no downloader exists, the left side is 0, so only an id of 0 would match.
            if ((fileDownloader?.mFileDownloadTask?.entity?.id ?: 0) == id) {
                //暂停正在下载的任务
                isDownloading.set(false)
                fileDownloader?.cancelDownload()
                fileDownloader = null
            }
            // The file goes first, then the record.
            deleteFile(path)
            downloadRepository.delete(id)
        }

    }

    /***
     * 递归删除文件夹
     */
    fun deleteDirectory(file: File) {
        // listFiles returns null for a plain file, so files and empty folders are deleted
        // directly. Folders are deleted after their children.
        if (file.listFiles() == null || file.listFiles()!!.isEmpty()) {
            file.delete()
        } else {
            val childFile: Array<File> = file.listFiles()!!
            for (f in childFile) {
                deleteDirectory(f)
            }
            file.delete()
        }
    }

    //获取内存存储大小
    fun getTotalDataDirectorySize(): Long {
        try {
            val root: File? = Environment.getDataDirectory()
            val stat = StatFs(root?.path)
            // Integer division truncates, so a 1.5 GiB partition reports 1536; -1 is returned if
            // StatFs throws.
            return  stat.totalBytes / (1024 * 1024)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return -1
    }

    companion object {
        //删除下载任务文件
        fun deleteFile(path: String?) {
            // A null path is ignored, and the result of delete is not checked.
            path?.let {
                val file = File(path)
                if (file.exists()) {
                    file.delete()
                }
            }
        }
        //获取可用磁盘大小
        fun getAvailableDownloadDirectorySize(): Long {
            try {
                val root: File? = Environment.getExternalStorageDirectory()
                val stat = StatFs(root?.path)
                val blockSize = stat.blockSizeLong
                val availableBlocks = stat.availableBlocksLong
                // Example: 25600 free blocks of 4096 bytes is 104857600 bytes, or exactly 100 MB,
                // which is not below checkDisk's threshold.
                return availableBlocks * blockSize / (1024 * 1024)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return -1
        }


        /**
         * - 功能：安装应用（当前为空实现）
         * */
        fun installApp(path: String?, context: Context) {
        }
        /**
         * - 功能：获取文件大小
         * - 内容：根据大小转换文件单位并转化为字符串
         */
        @SuppressLint("DefaultLocale")
        fun getFileSize(fileSize: Long): String {
            val size = fileSize.toFloat()
            // The limits are strict, so exactly 1024 bytes prints "1024 B" and 1536 prints "1.50
            // kB". Formatting uses the default locale, so the decimal separator can vary.
            return if (size > 1024 * 1024 * 1024) {
                String.format("%.2f GB", size / (1024 * 1024 * 1024))
            } else if (size > 1024 * 1024) {
                String.format("%.2f MB", size / (1024 * 1024))
            } else if (size > 1024) {
                String.format("%.2f kB", size / 1024)
            } else if (fileSize > 0) {
                // Uses the original Long so whole bytes print without decimals; zero or negative
                // sizes fall through to "??? B".
                String.format("%s B", fileSize)
            } else {
                "??? B"
            }
        }

    }



    /**
     * Called from the flag's property callback with the new value on every change.
     */
    interface IDownloadingListener {
        /**
         * 下载状态回调
         *
         * @param isDownloading
         */
        fun isDownloading(isDownloading: Boolean)
    }
}
