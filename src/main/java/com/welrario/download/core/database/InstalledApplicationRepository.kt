/*
 * Single shared repository that wraps InstalledApplicationDao. Every method runs its DAO work in
 * runBlocking on Dispatchers.IO, so the caller's thread waits until the work finishes. update
 * rebuilds the table as a snapshot: it clears it, reads installed packages from PackageManager,
 * skips system apps and stores each package name with its version name. isApplicationInstalled
 * checks that stored snapshot, so its answer reflects the last update call.
 */
package com.welrario.download.core.database

import android.content.Context
import android.content.pm.ApplicationInfo
import com.welrario.download.core.model.InstalledApplicationEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

/**
 * The constructor is private, so instances come only from getInstance.
 */
class InstalledApplicationRepository private constructor(val dao: InstalledApplicationDao) {
    private val TAG = "DownloadRepository"

    /**
     * 获取已安装的应用
     * @return List<InstalledApplicationEntity>
     */
    fun queryInstalledApplications(): List<InstalledApplicationEntity> {
        return runBlocking(Dispatchers.IO) {
            dao.queryInstalledApplications()
        }
    }

    /**
     * 查询应用是否已安装
     * @param packageName String
     * @param appVersion String
     * @return Boolean
     */
    fun isApplicationInstalled(packageName: String?, appVersion: String?): Boolean {
        val entity = runBlocking(Dispatchers.IO) {
            dao.queryInstalledApplication(packageName, appVersion)
        }
        // True only for a non-null, non-empty result; a pair with no stored row gives false.
        return entity != null && entity.isNotEmpty()
    }

    /**
     * 插入已安装的应用
     * @param item InstalledApplicationEntity
     */
    fun insert(item: InstalledApplicationEntity) {
        runBlocking(Dispatchers.IO) {
            dao.insert(item)
        }
    }

    /**
     * 删除已安装的应用
     */
    fun delete() {
        runBlocking(Dispatchers.IO) {
            dao.delete()
        }
    }

    /**
     * 更新已安装的应用
     */
    fun update(context: Context) {
        runBlocking(Dispatchers.IO) {
            // Clearing first means packages removed since the last update do not stay stored.
            // delete and insert each start their own nested runBlocking.
            delete()
            val pm = context.packageManager
            val packages = pm.getInstalledPackages(0)
            for (pack in packages) {
                val appInfo = pack.applicationInfo
                // Bit test on the flags: any value with the FLAG_SYSTEM bit set, such as 0x81, is
                // skipped, while 0 is stored.
                if (appInfo.flags and ApplicationInfo.FLAG_SYSTEM != 0) {
                    continue
                }
                val packageName = pack.packageName
                val versionName = pack.versionName
                insert(InstalledApplicationEntity(packageName, versionName))
            }
        }
    }


    companion object {
        /**
         * Volatile, so the unlocked first check in getInstance sees a fully built instance.
         */
        @Volatile
        private var instance: InstalledApplicationRepository? = null

        /**
         * dao is used only on the first call; later calls return the existing repository whatever
         * dao they pass.
         */
        fun getInstance(dao: InstalledApplicationDao): InstalledApplicationRepository {
            return instance ?: synchronized(this) {
                instance ?: InstalledApplicationRepository(dao).also { instance = it }
            }
        }
    }
}
