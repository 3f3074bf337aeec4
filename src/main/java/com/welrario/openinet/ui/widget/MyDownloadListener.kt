/*
 * Stops downloads whose file type, taken from either the MIME type or the URL's extension, is in a
 * fixed list of package and code extensions, and shows a toast instead. Otherwise, if the current
 * tab's page is the download URL itself, that tab is closed through the tab helper. Then, only
 * when the build enables downloads, it asks for storage permissions. Once the user answers, it
 * dismisses the toolbar and re-runs the control-mode check for the page now showing. Last, it
 * posts either a download dialog or a permission note dialog.
 */
package com.welrario.openinet.ui.widget

import android.Manifest
import android.webkit.DownloadListener
import android.webkit.MimeTypeMap
import androidx.fragment.app.DialogFragment
import com.permissionx.guolindev.PermissionX
import com.welrario.filedownload.core.ui.FileDownloadDialog
import com.welrario.filedownload.core.ui.RightNoteDialog
import com.welrario.openinet.BuildConfig
import com.welrario.openinet.control.ControlModeManager
import com.welrario.openinet.ui.main.MainActivity
import com.welrario.openinet.util.ToastUtil
import com.welrario.shortx.web.g.R

class MyDownloadListener(
    var context: MainActivity
) : DownloadListener {

    val TAG = "myDownload"
    /**
     * Both the MIME-derived and the URL-derived suffix are checked against this list; only the URL
     * suffix is lowercased before the check.
     */
    private val forbiddenList = listOf("apk", "xapk", "dex", "jar", "so")
    override fun onDownloadStart(
        url: String?,
        userAgent: String?,
        contentDisposition: String?,
        mimetype: String?,
        contentLength: Long
    ) {
        // Gives null for a null or unknown MIME type, so a generic type such as
        // application/octet-stream adds no suffix to check.
        val suffix = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimetype)
        val suffixFromUrl = MimeTypeMap.getFileExtensionFromUrl(url)?.lowercase()
        // Either suffix alone is enough to block. For example, a URL ending in ".APK" served as
        // application/octet-stream is blocked through the lowercased URL suffix.
        if ((suffix != null && forbiddenList.contains(suffix)) || (suffixFromUrl != null && forbiddenList.contains(
                suffixFromUrl
            ))
        ) {
            ToastUtil.show(context.getString(R.string.Unable_to_download_applications_from_unknown_sources), context)
            return
        }
        val currentWebView = context.currentWebView()
        // A tab opened only for the download link still shows the download URL, so it is deleted
        // and a nearby tab is shown instead.
        if (currentWebView?.url == url) {
            context.tabHelper?.deleteTabShowNearByTab(context.currentIndex(), true)
        }
        // With hasDownload false nothing else happens: no permission request and no dialog.
        if (BuildConfig.hasDownload) {
            PermissionX.init(context).permissions(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ).request { allGranted, _, _ ->
                context.binding.toolbar.dismiss()
                // Picks the URL for the control-mode check. If the page is no longer the download
                // URL, it uses that page, with null becoming "". If the page still is the download
                // URL, it uses the back URL from ControlModeManager.
                val curUrl = context.currentWebView()?.url.run {
                    if (this != url) {
                        this ?: ""
                    } else {
                        ControlModeManager.getBackUrl(context.currentWebView()) ?: ""
                    }
                }
                // judgeControlMode runs before updateControl so the update applies the mode just
                // decided for curUrl.
                context.controlModeManager.judgeControlMode(curUrl)
                context.controlModeManager.updateControl()

                // The dialog is shown on a later handler turn; if handler is null, neither dialog
                // appears.
                context.handler?.post {
                    val dialog: DialogFragment?
                    val dialogTag: String
                    if (allGranted) {
                        dialog = FileDownloadDialog.newDialog(
                            url, mimetype,
                            contentLength, contentDisposition
                        )
                        dialogTag = "downloadDialog"
                    } else {
                        dialog = RightNoteDialog()
                        dialogTag = "rightNote"
                    }
                    // commitAllowingStateLoss lets the add go ahead even after the activity state
                    // was saved, at the cost of the dialog possibly not being restored.
                    dialog?.let {
                        context.supportFragmentManager
                            .beginTransaction()
                            .add(it, dialogTag)
                            .commitAllowingStateLoss()
                    }
                }
            }
        }
    }


}
