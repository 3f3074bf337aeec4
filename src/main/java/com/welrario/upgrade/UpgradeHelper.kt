/*
 * Runs an in-app upgrade flow from static state in one companion object. checkUpgrade posts a JSON
 * request through the view model, and initHelper's observers parse the reply. They choose between
 * the server record and the one cached in SharedPreferences, and open the dialog when the chosen
 * version is newer than the running app. Download progress arrives through a second observer,
 * which updates the shared progress and visibility fields that refreshDialog copies into the
 * dialog; on completion the record is cached and the APK is installed through a FileProvider URI.
 * init must run first, because a null config skips tracking, dialog text and the request itself.
 */
package com.welrario.upgrade

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import com.welrario.openinet.util.NAME_APK
import com.welrario.openinet.util.UPGRADE_API
import com.welrario.upgrade.util.getV
import com.welrario.usage.ITypeCommon
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class UpgradeHelper {
    companion object {
        /**
         * Set by init and read only through safe calls, so while it is null every tracker event,
         * the version request and the install dialog text are skipped.
         */
        var config: UpgradeBuilder? = null
        private val upgradeReceiver = UpgradeReceiver()
        /**
         * Assigned only in initHelper; downloadApk or installApp called before that throws
         * UninitializedPropertyAccessException.
         */
        lateinit var apk_path: String
        /**
         * Lowest percent shown once downloading starts: a 1% update is raised to 2.
         */
        val DOWNLOAD_PROGRESS_START = 2
        var viewModel: VersionViewModel? = null
        /**
         * Version record picked by compareLocalAndOther; the dialog text, download URL and force
         * flag are read from it.
         */
        var versionMap: Map<*, *>? = null
        const val TAG: String = "UpgradeHelper"
        var inited = false

        var dl_progress = 0
        private var startDownload = false

        var isLatestVersion = true
        /**
         * True when the cached record won the comparison, which makes downloadApk install the
         * existing file instead of downloading again.
         */
        var isLocalVersion = false
        val dialog by lazy { UpgradeDialog() }
        var visibility_prog = View.INVISIBLE
        var visibility_btn = View.VISIBLE

        /**
         * Nulls fields on the builder object itself before dropping it, so a caller still holding
         * that builder sees them cleared; versionMap, the dialog and apk_path keep their values.
         */
        fun recycle() {
            viewModel?.recycle()
            inited = false
            viewModel = null
            config?.tracker = null
            config?.isGooglePlay = null
            config?.packageName = null
            config = null
        }

        /**
         * Stops if the server record has no versionName. The server record is taken when there is
         * no cached name or it is strictly newer; on a tie (server 1.2.0, cached 1.2.0) the cached
         * one wins and isLocalVersion becomes true. The winner is then checked against the app's
         * running version, and only a newer one with checkFirst set opens the dialog through
         * checkAll.
         */
        fun compareLocalAndOther(
            context: Context,
            local: Map<*, *>?,
            server: Map<*, *>?,
            checkFirst: Boolean
        ) {
            val serverInfo = getV(versionMap, server, "versionName") ?: return
            val localInfo = getV(versionMap, local, "versionName")
            if (localInfo == null || isNewerVersion(serverInfo, localInfo)) {
                versionMap = server as Map<*, *>
                isLocalVersion = false
            } else {
                versionMap = local
                isLocalVersion = true
            }

            val versionName = getV(versionMap, versionMap, "versionName")
            if (versionMap != null && versionName != null) {
                // Without a tracker, isLatestVersion keeps its previous value.
                if (null != config?.tracker) {
                    isLatestVersion = !isNewerVersion(versionName, config?.tracker!!.appVersion)
                }
            }
            if (!isLatestVersion && checkFirst) checkAll(context)
        }

        fun initHelper(context: Context) {
            if (inited) return

            // On a background coroutine, sends Upgrade_Installed once when lastResult is set,
            // using the Source and type that checkUser stored, then clears the flag; a non-boolean
            // stored value raises ClassCastException, which is ignored.
            MainScope().launch(Dispatchers.Default) {
                try {
                    val firstin = context.getSharedPreferences("UPGRADE", Context.MODE_PRIVATE).getBoolean("lastResult", false)
                    if (firstin) {
                        val sp = context.getSharedPreferences("UPGRADE", Context.MODE_PRIVATE)
                        config?.tracker?.sendLimitVarDuidEvent(
                            null,
                            ITypeCommon.ObEvent.Upgrade_Installed.name,
                            sp.getString("Source", "") ?: "",
                            sp.getString("Optional", "") ?: ""
                        )
                        context.getSharedPreferences("UPGRADE", Context.MODE_PRIVATE)
                            .edit().putBoolean("lastResult", false).apply()
                    }
                } catch (e: ClassCastException) {
                }
            }

            apk_path = "${context.getExternalFilesDir(null)}${File.separator}$NAME_APK"

            // context must be a FragmentActivity; any other Context throws ClassCastException
            // here.
            val main = context as FragmentActivity
            viewModel = ViewModelProvider(main).get(VersionViewModel::class.java)
            main.runOnUiThread(Runnable {
                // Only a "result" field holding a JSON object is compared; malformed JSON and
                // other types are ignored.
                viewModel?.version?.observe(context) {
                    if (null == it) {
                        return@observe
                    }
                    try {
                        val map = Gson().fromJson(it, Map::class.java)
                        val result = map["result"]
                        if (result is Map<*, *>) {
                            compareLocalAndOther(context, readLocalVersion(context), result, true)
                        }
                    } catch (e: Exception) {
                    }
                }
                // Pairs are (done, total). A first value of -1 resets progress and closes the
                // dialog, and only the exact pair (100, 100) counts as complete.
                viewModel?.downloadProgress?.observe(context) {
                    if (it.first == -1L) {
                        dl_progress = 0
                        refreshDialog()
                        startDownload = false
                        dialog.dismiss()
                    } else if (it == 100L to 100L) {
                        config?.tracker?.sendLimitVarDuidEvent(
                            null,
                            ITypeCommon.ObEvent.Upgrade_Downloaded.name, *composeTracker()
                        )

                        // Caching the record lets a later check prefer it and install the saved
                        // file without downloading.
                        versionMap?.let { map -> saveLocalVersion(context, map) }
                        // Installs only if the user still has the dialog open.
                        if (dialog.dialog?.isShowing == true && !dialog.isRemoving) {
                            installApp(context, apk_path)
                        }
                        startDownload = false
                    } else {
                        // The first progress update switches the dialog from buttons to the
                        // progress bar.
                        if (!startDownload) {
                            visibility_btn = View.INVISIBLE
                            visibility_prog = View.VISIBLE
                            startDownload = true
                        }
                        // Long arithmetic before the cast: 512 of 2048 gives 100 * 512 / 2048 =
                        // 25.
                        dl_progress = (100 * it.first / it.second).toInt()
                        if (dl_progress < DOWNLOAD_PROGRESS_START) {
                            dl_progress = DOWNLOAD_PROGRESS_START
                        }
                        refreshDialog()
                    }
                }
                inited = true
            })
        }

        fun saveLocalVersion(context: Context, data: Map<*, *>) {
            context.getSharedPreferences("UPGRADE", Context.MODE_PRIVATE)
                .edit().putString("version", Gson().toJson(data)).apply()
        }

        /**
         * Returns null when nothing is stored, when the JSON is null or when parsing throws.
         */
        fun readLocalVersion(context: Context): Map<*, *>? {
            val raw =
                context.getSharedPreferences("UPGRADE", Context.MODE_PRIVATE).getString("version", null)
                    ?: return null
            return try {
                val map = Gson().fromJson(raw, Map::class.java) ?: return null
                return map
            } catch (e: java.lang.Exception) {
                null
            }
        }

        /**
         * True only when Version.compareTo returns exactly 1, so equal versions are not newer.
         */
        fun isNewerVersion(newVersion: String, oldVersion: String): Boolean {
            val vs1 = Version(newVersion)
            val vs2 = Version(oldVersion)

            return vs1.compareTo(vs2) == 1
        }

        fun checkDialogShowing(): Boolean {
            return (dialog.dialog?.isShowing == true && !dialog.isRemoving)
        }

        /**
         * The first call adds the fragment; later calls re-show its existing dialog.
         */
        fun showDialog(mainActivity: FragmentActivity) {
            if (!dialog.isAdded) {
                dialog.show(mainActivity.supportFragmentManager, "Upgrade notice")
            } else {
                dialog.dialog?.show()
            }
        }

        /**
         * Does nothing while config is null; otherwise restores button mode and fills version,
         * size and description from versionMap.
         */
        fun showInstallDialog() {
            config?.let {
                dialog.binding.apply {
                    upgradeBtnYes.text = it.langBtnInstall
                    upgradeBtnNo.text = it.langBtnExit

                    upgradeStart.text = it.langTitleUpdate
                    upgradeTitle.text = it.langTitleGotNew

                    upgradeBtnNo.visibility = View.VISIBLE
                    upgradeBtnYes.visibility = View.VISIBLE
                    upgradeProgress.visibility = View.INVISIBLE
                    upgradeDlCancell.visibility = View.INVISIBLE

                    upgradeVersion.text = "${config?.langTitleVersion}${getV(versionMap, versionMap, "versionName")}"
                    upgradeSize.text = "${config?.langTitleSize}${getV(versionMap, versionMap, "appSize")}"
                    upgradeDescription.text = getV(versionMap, versionMap, "updateDesc")

                    dialog.dialog?.show()
                }
            }
        }

        /**
         * While the dialog is hidden nothing is applied, but the fields keep their latest values
         * for the next refresh.
         */
        fun refreshDialog() {
            if (checkDialogShowing()) {
                dialog.binding.apply {
                    upgradeBtnNo.visibility = visibility_btn
                    upgradeBtnYes.visibility = visibility_btn

                    upgradeProgress.visibility = visibility_prog
                    upgradeDlCancell.visibility = visibility_prog

                    if (visibility_prog == View.VISIBLE) {
                        if (!upgradeProgress.isShown) {
                            upgradeProgress.show()
                        }
                        upgradeProgress.progress = dl_progress
                    }
                }
            }
        }

        fun init(builder: UpgradeBuilder) {
            config = builder
        }

        fun checkUpgrade(context: Context) {
            initHelper(context)

            // The request is sent only when a tracker exists.
            config?.tracker?.let { t ->
                val appid = t.trackerConfig.appId
                val sdkapi = t.trackerConfig.sdkVersion
                val uuid = t.duid
                val version = t.appVersion
                val project_name = t.trackerConfig.projectName
                val project_tag = t.trackerConfig.projectTag
                // Sent as a quoted digit: "release" maps to 2, "preview" to 1 and anything else to
                // 0.
                val build_type = when (t.trackerConfig.buildType) {
                    "release" -> 2
                    "preview" -> 1
                    else -> 0
                }
                val f_language = t.curlanguage
                val cont = "{\"os\": \"android\"," +
                        "\"appId\": \"$appid\"," +
                        "\"sdkApi\": \"$sdkapi\"," +
                        "\"uuid\": \"$uuid\"," +
                        "\"version\": \"$version\"," +
                        "\"ProjectName\": \"$project_name\"," +
                        "\"ProjectTag\" : \"$project_tag\"," +
                        "\"BuildType\" : \"$build_type\"," +
                        "\"Lang\" : \"$f_language\"}"

                viewModel?.refreshVersion(UPGRADE_API, cont)
            }
        }

        fun checkAll(context: Context) {
            checkSystem(context)
            checkUser(context)
        }

        fun checkSystem(context: Context) {
            if (!isLocalVersion && getV(versionMap, versionMap, "allowCell").equals("false")) {
                val networkType = config?.tracker?.networkType
            }
        }

        /**
         * Shows the dialog, reports Upgrade_Notice, then stores the source and type that
         * initHelper later reports with Upgrade_Installed; the "Optional" key holds the type,
         * which may be "Mandatory".
         */
        fun checkUser(context: Context) {
            if (!dialog.isAdded) {
                dialog.show(
                    (context as FragmentActivity).supportFragmentManager,
                    "Upgrade notice"
                )
            } else {
                dialog.dialog?.show()
            }

            config?.let {
                it.tracker?.sendLimitVarDuidEvent(
                    null,
                    ITypeCommon.ObEvent.Upgrade_Notice.name, *composeTracker()
                )
            }

            val sp = context.getSharedPreferences("UPGRADE", Context.MODE_PRIVATE).edit()
            val tmp = composeTracker()
            sp.putString("Source", tmp[0])
            sp.putString("Optional", tmp[1])
            sp.apply()
        }

        fun cancelCurrentTask() {
            viewModel?.cancelCurrentTask()
        }

        /**
         * A fresh server record is downloaded to apk_path; a cached record goes straight to
         * installation.
         */
        fun downloadApk(context: Context) {
            if (!isLocalVersion) {
                config?.tracker?.sendLimitVarDuidEvent(
                    null, ITypeCommon.ObEvent.Upgrade_Download.name,
                    *composeTracker()
                )

                viewModel?.downloadApp(getV(versionMap, versionMap, "url"), apk_path)
            } else {
                installApp(context, apk_path)
            }
        }

        /**
         * Returns without an event when no file exists at apk_path.
         */
        fun installApp(context: Context, path: String) {
            if (!File(apk_path).exists()) {
                return
            }

            config?.let {
                it.tracker?.sendLimitVarDuidEvent(
                    null, ITypeCommon.ObEvent.Upgrade_Install.name,
                    *composeTracker()
                )
            }

            //安装
            Intent(Intent.ACTION_VIEW).run {
                // NEW_TASK is needed because context need not be an Activity.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                addCategory(Intent.CATEGORY_DEFAULT)
                //兼容性处理
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                // The authority is the package name plus ".provider", which must match a
                // FileProvider declared in the manifest; the read grant lets the installer open
                // the content URI.
                setDataAndType(
                    FileProvider.getUriForFile(
                        context,
                        context.packageName.plus(".provider"),
                        File(path)
                    ),
                    "application/vnd.android.package-archive"
                )
                context.startActivity(this)
            }
        }

        /**
         * Returns [source, type]; a "force" value of "true" gives ["Server", "Mandatory"] by
         * default, anything else "Optional".
         */
        fun composeTracker(): Array<String> {
            val type =
                if (getV(versionMap, versionMap, "force") == "true") "Mandatory" else "Optional"
            return arrayOf(source_, type)
        }

        /**
         * Defaults to "Server"; setSource changes it for all later events.
         */
        var source_ = "Server"

        fun setSource(source: ActionSource) {
            source_ = source.name
        }

        enum class ActionSource {
            Server, User
        }
    }
}
