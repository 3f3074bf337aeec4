/*
 * Gives a Toolbar its right-to-left behaviour by swapping what LtrToolbarSupport does: the
 * direction flag is read inverted, D-pad left is checked against the highest enabled icon and
 * right against the lowest, and the arrow drawables trade places. It also moves the tab-number
 * label to fit.
 */
package com.welrario.openinet.ui.widget.pop.adapter

import android.annotation.SuppressLint
import android.view.KeyEvent
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.welrario.openinet.store.entity.ToolbarIconEntity
import com.welrario.openinet.store.entity.ToolbarIconResEntity
import com.welrario.openinet.ui.helper.ToolbarHelper
import com.welrario.openinet.ui.widget.pop.Toolbar
import com.welrario.openinet.util.ScreenUtils
import com.welrario.shortx.web.g.R

class RtlToolbarSupport(var toolbar: Toolbar) : IToolSupport {

    override fun getDirection(): Boolean {
        return !toolbar.direction
    }

    override fun setDirectIcon(keyCode: Int) {
        // Right stores true, which getDirection inverts to false, and any other key yields true,
        // so false again means the last move went toward the layout's start.
        toolbar.direction = keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
    }

    override fun fitTabNumber(itemView: View, expanded: Boolean) {
        (itemView.findViewById<TextView>(R.id.tabNumbers).layoutParams as RelativeLayout.LayoutParams).let {
            it.marginStart =
                ScreenUtils.dp2px(if (expanded) 92f else 82f, toolbar.mainActivity)
        }
    }

    @SuppressLint("RtlHardcoded")
    override fun handleDpadLeft(
        listener: ToolbarAdapter.KeyEventListener?,
        arrayList: ArrayList<ToolbarIconEntity>,
        position: Int
    ): Boolean {
        // In this layout left moves toward the end, so it is checked against the highest enabled
        // icon and sent to addIconRight.
        if (ToolbarHelper.isMaxEnableIcon(toolbar, arrayList, position)) {
            listener?.addIconRight()
            return true
        }
        return false
    }

    @SuppressLint("RtlHardcoded")
    override fun handelDpadRight(
        listener: ToolbarAdapter.KeyEventListener?,
        arrayList: ArrayList<ToolbarIconEntity>,
        position: Int
    ): Boolean {
        if (ToolbarHelper.isMinEnableIcon(toolbar, arrayList, position)) {
            listener?.firstIconLeft()
            return true
        }
        return false
    }

    override fun initIconEntity(arrayList: ArrayList<ToolbarIconResEntity>) {
        // Arrow drawables are mirrored for right-to-left layouts
        arrayList.add(ToolbarIconResEntity(0, "back", R.drawable.ob_toolbar_forward))
        arrayList.add(ToolbarIconResEntity(1, "forward", R.drawable.ob_toolbar_back))
    }
}
