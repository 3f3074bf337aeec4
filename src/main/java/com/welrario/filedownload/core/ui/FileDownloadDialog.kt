/*
 * Confirm dialog for a file the web view offers. newDialog packs the url, mime type, length and
 * content disposition into the arguments. onCreateView reads them back, guesses a file name, picks
 * an icon by mime type, and shows the size and the free space. Cancel only closes the dialog.
 */
package com.welrario.filedownload.core.ui

import android.os.Bundle
import android.os.Environment
import android.os.StatFs
import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.jeremyliao.liveeventbus.LiveEventBus
import com.welrario.download.R
import com.welrario.filedownload.core.model.FileDownloadEntity

/**
 * Asks whether to download a file the page offers: its name, kind and size, and the free space.
 * OK posts it on the "download_task" bus.
 */
class FileDownloadDialog : DialogFragment() {

    companion object {
        /**
         * The values go in the arguments Bundle so the fragment framework can restore them when it
         * recreates the dialog.
         */
        fun newDialog(url: String?, mimetype: String?, contentLength: Long, contentDisposition: String?): DialogFragment {
            return FileDownloadDialog().apply {
                arguments = Bundle().apply {
                    putString("url", url)
                    putString("mimetype", mimetype)
                    putLong("contentLength", contentLength)
                    putString("contentDisposition", contentDisposition)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate because setStyle must run before the dialog is built; STYLE_NO_TITLE
        // drops the title bar.
        setStyle(STYLE_NO_TITLE, R.style.CircleDialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_download_dialog, container, false)
        val args = requireArguments()
        val url = args.getString("url")
        val mimetype = args.getString("mimetype")
        val contentLength = args.getLong("contentLength")
        // URLUtil.guessFileName takes a name from the content disposition when it has one,
        // otherwise from the url's path, and can add an extension that fits the mime type.
        val fileName = URLUtil.guessFileName(url, args.getString("contentDisposition"), mimetype)
        view.findViewById<ImageView>(R.id.icon).setImageResource(
            when {
                // Null is checked first, so the startsWith calls below never run on a null mime
                // type.
                mimetype == null -> R.mipmap.icon_other
                mimetype.startsWith("image/") -> R.mipmap.icon_image
                mimetype.startsWith("video/") -> R.mipmap.icon_video
                else -> R.mipmap.icon_other
            }
        )
        view.findViewById<TextView>(R.id.title).text = fileName
        view.findViewById<TextView>(R.id.fileSize).text =
            getString(R.string.download_size, Formatter.formatFileSize(requireContext(), contentLength))
        // Reads the bytes open to apps on the internal data partition, not the shared download
        // folder.
        val free = StatFs(Environment.getDataDirectory().path).availableBytes
        view.findViewById<TextView>(R.id.storageValue).text = Formatter.formatFileSize(requireContext(), free)
        view.findViewById<View>(R.id.ok).setOnClickListener {
            LiveEventBus.get("download_task", FileDownloadEntity::class.java)
                .post(FileDownloadEntity(url, fileName, System.currentTimeMillis().toString(), 0, contentLength))
            // dismissAllowingStateLoss still closes the dialog after the activity has saved its
            // state, where dismiss would throw.
            dismissAllowingStateLoss()
        }
        view.findViewById<View>(R.id.cancel).setOnClickListener { dismissAllowingStateLoss() }
        return view
    }
}
