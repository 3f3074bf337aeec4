/*
 * Shows the fixed note_dialog layout with one button, onlyCancel, that closes it. The title-less
 * style is set in onCreate so it applies before the dialog is built.
 */
package com.welrario.filedownload.core.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.welrario.download.R

/**
 * Tells the user that downloads need the storage permission.
 */
class RightNoteDialog : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.CircleDialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.note_dialog, container, false)
        view.findViewById<View>(R.id.onlyCancel).setOnClickListener { dismissAllowingStateLoss() }
        return view
    }
}
