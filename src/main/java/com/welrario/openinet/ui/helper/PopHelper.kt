package com.welrario.openinet.ui.helper

import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import android.widget.PopupWindow

object PopHelper {
    /**
     * A full-screen pop-up that takes the keys; BACK or a tap outside its panel closes it.
     */
    fun initPop(popupWindow: PopupWindow) {
        popupWindow.width = ViewGroup.LayoutParams.MATCH_PARENT
        popupWindow.height = ViewGroup.LayoutParams.MATCH_PARENT
        popupWindow.isFocusable = true
        popupWindow.isOutsideTouchable = true
        // The background lets outside touches dismiss the window, and color 0 is fully
        // transparent, so the screen behind stays visible.
        popupWindow.setBackgroundDrawable(ColorDrawable(0))
    }
}
