/*
 * Shows a full-screen, dimmed confirm/cancel overlay inside a host FrameLayout and reports the
 * user's choice through a ButtonCallBack. The view builds itself hidden in init. showConfirmDialog
 * attaches it to parentView, closes the popup controller's popup and sets the control manager's
 * popMode. dismiss clears popMode and detaches the view before calling the callback. If no
 * callback is set, the choice is silently dropped.
 */
package com.welrario.openinet.ui.widget.dialog

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.welrario.openinet.ui.helper.ViewHelper
import com.welrario.openinet.ui.widget.pop.PopupWindowController
import com.welrario.openinet.util.Logger
import com.welrario.shortx.web.g.R

class ConfirmDialog(
    titleRes: Int,
    context: Context ,
    var parentView: FrameLayout,
    var popController: PopupWindowController,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attributeSet, defStyleAttr){

    private var buttonCallBack: ButtonCallBack? = null
    val TAG: String = "confirmDialog"
    var contentView: View

    init {
        isFocusable = true
        // With attachToRoot true, inflate returns the root, so contentView is this layout itself,
        // and adding or removing contentView moves the whole dialog.
        contentView = LayoutInflater.from(context).inflate(R.layout.confirm_dialog_layout, this, true)
        contentView.findViewById<TextView>(R.id.title).text = context.getString(titleRes)
        layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        setBackgroundColor(ContextCompat.getColor(context, R.color.color_cc000000))

        val onClickListener = View.OnClickListener {
            when(it?.id) {
                R.id.confirm -> dismiss(confirm = true)
                R.id.cancel -> dismiss()
            }
        }

        contentView.findViewById<View>(R.id.confirm).let { confirm ->
            contentView.findViewById<View>(R.id.cancel).let { cancel ->
                ViewHelper.setOnClickListener(onClickListener,confirm, cancel)
            }
        }

        visibility = View.GONE
    }

    /**
     * Both buttons route here, and confirm is true only for the confirm button, so a plain
     * dismiss() from elsewhere also reports cancel.
     */
    fun dismiss(confirm: Boolean = false) {
        clearFocus()
        Logger.d(TAG, "dismiss_confirmDialog")
        visibility = View.GONE
        popController.controlManager.popMode = false
        parent?.let {
            (it as ViewGroup).removeView(contentView)
        }

        // The callback runs last, so it already sees the dialog detached and popMode off.
        if (confirm) {
            buttonCallBack?.confirm()
        } else {
            buttonCallBack?.cancel()
        }
    }


    fun setButtonCallBack(buttonCallBack: ButtonCallBack) {
        this.buttonCallBack = buttonCallBack
    }

    fun showConfirmDialog() {

        // Attached and visible means the dialog is already showing, and returning early keeps the
        // same view from being added twice.
        if (contentView.parent != null && contentView.visibility == View.VISIBLE) {
            return
        }
        parentView.addView(contentView)
        visibility = View.VISIBLE
        popController.closePop()
        popController.controlManager.popMode = true
        // Cancel takes focus, so it is the selected choice when the dialog opens.
        contentView.findViewById<ImageView>(R.id.cancel).requestFocus()
    }

    fun setMessage(resId: Int) {
        contentView.findViewById<TextView>(R.id.title).text = getContext().getString(resId)
    }


    interface ButtonCallBack {
        fun confirm()
        fun cancel()
    }
}
