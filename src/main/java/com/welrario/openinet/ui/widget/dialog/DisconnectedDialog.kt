/*
 * Shows a notice dialog with a transparent background and a single close button, and lets one
 * shared listener react whenever it closes. The companion's show and dismiss act only while
 * MainActivity reports isResume, and they print any exception instead of throwing it. onDismiss
 * runs the stored callback on every dismissal, whether it comes from the close button, the
 * companion's dismiss or the dialog closing itself.
 */
package com.welrario.openinet.ui.widget.dialog

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.welrario.openinet.ui.main.MainActivity
import com.welrario.shortx.web.g.R

class DisconnectedDialog : DialogFragment() {

    companion object {

        /**
         * Lives in the companion, so one callback serves every instance and stays set until it is
         * replaced, for example by null.
         */
        private var dismissCallback: (() -> Unit)? = null

        fun setDismissCallback(function: (() -> Unit)?) {
            dismissCallback = function
        }

        fun show(context: FragmentActivity) {
            // The context must be a MainActivity, because it is cast before isResume is read.
            if ((context as MainActivity).isResume) {
                try {
                    DisconnectedDialog().show(context.supportFragmentManager, "DisconnectedDialog")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        fun dismiss(context: FragmentActivity) {
            if ((context as MainActivity).isResume) {
                try {
                    val dialogFragment = context.supportFragmentManager.findFragmentByTag("DisconnectedDialog") as DialogFragment?
                    dialogFragment?.run {
                        dismiss()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog?.window?.let { window ->
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        val root =  inflater.inflate(R.layout.network_disconnect_dialog_layout, container)

        // If the layout has no onlyCancel view, no close listener is attached.
        root.findViewById<AppCompatImageView>(R.id.onlyCancel)?.let {
            it.setOnClickListener{
                dismiss()
            }
        }

        return root
    }


    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (dismissCallback != null) {
            dismissCallback?.invoke()
        }
    }

}
