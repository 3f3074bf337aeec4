/*
 * Shows a title-less dialog pinned to the top of the screen at full width, whose contents are
 * wired up by a caller-supplied lambda. The companion's show stores the lambda on a new instance
 * and commits it under the tag CreateWindowDialog. onCreateView styles the window, inflates the
 * layout and passes it to the lambda. The companion's dismiss finds the fragment by that same tag.
 */
package com.welrario.openinet.ui.widget.dialog

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.welrario.shortx.web.g.R

class CreateWindowDialog : DialogFragment() {

    /**
     * Held only on this instance, and when null, onCreateView returns the layout without running
     * any setup.
     */
    private var init: ((View) -> Unit)? = null

    fun setInit(init: ((View) -> Unit)?) {
        this.init = init
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val window = dialog?.window
        if (window != null) {

            dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
            window.decorView?.setPadding(0,0,0,0)

            val attributes = window.attributes
            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
            attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
            attributes.gravity = Gravity.TOP
            window.attributes = attributes
            // A ColorDrawable with no colour is fully transparent, so only the inflated layout is
            // visible.
            window.setBackgroundDrawable(ColorDrawable())
        }

        val view = inflater.inflate(R.layout.create_window_layout, container)
        init?.invoke(view)

        return view
    }

    companion object {
        fun show(context: FragmentActivity, initDialog: (View)->Unit){
            val createWindowDialog = CreateWindowDialog()
            createWindowDialog.setInit(initDialog)
            createWindowDialog.show(context.supportFragmentManager, "CreateWindowDialog")
        }

        fun dismiss(context: FragmentActivity) {
            // Does nothing when no fragment with that tag is present.
            val dialogFragment = context.supportFragmentManager.findFragmentByTag("CreateWindowDialog") as DialogFragment?
            dialogFragment?.run {
                dismiss()
            }
        }
    }
}
