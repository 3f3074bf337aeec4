/*
 * Gives a Toolbar its left-to-right key and icon behaviour: the direction flag is stored as is,
 * D-pad left is checked against the lowest enabled icon and right against the highest, and the
 * back and forward icons are registered. RtlToolbarSupport swaps each of these choices.
 */
package com.welrario.openinet.ui.widget.pop.adapter

import android.view.KeyEvent
import android.view.View
import com.welrario.openinet.store.entity.ToolbarIconEntity
import com.welrario.openinet.store.entity.ToolbarIconResEntity
import com.welrario.openinet.ui.helper.ToolbarHelper
import com.welrario.openinet.ui.widget.pop.Toolbar
import com.welrario.shortx.web.g.R

class LtrToolbarSupport(var toolbar: Toolbar): IToolSupport  {

    override fun getDirection(): Boolean {
        return toolbar.direction
    }

    override fun setDirectIcon(keyCode: Int) {
        // Only D-pad left stores false, and any other key stores true, so getDirection is false
        // just after a move toward the start.
        toolbar.direction = keyCode != KeyEvent.KEYCODE_DPAD_LEFT
    }

    override fun fitTabNumber(itemView: View, expanded: Boolean) {

    }

    override fun handleDpadLeft(
        listener: ToolbarAdapter.KeyEventListener?,
        arrayList: ArrayList<ToolbarIconEntity>,
        position: Int
    ): Boolean {
        // Routes to firstIconLeft when this position is the lowest enabled icon; true is still
        // returned if listener is null.
        if(ToolbarHelper.isMinEnableIcon(toolbar, arrayList, position)) {
            listener?.firstIconLeft()
            return true
        }
        return false
    }

    override fun handelDpadRight(
        listener: ToolbarAdapter.KeyEventListener?,
        arrayList: ArrayList<ToolbarIconEntity>,
        position: Int
    ): Boolean {
        if(ToolbarHelper.isMaxEnableIcon(toolbar, arrayList, position)) {
            listener?.addIconRight()
            return true
        }
        return false
    }

    override fun initIconEntity(arrayList: ArrayList<ToolbarIconResEntity>) {
        // Adds entries with ids 0 and 1 to the shared ToolbarHelper.iconEntityArray, using the
        // back and forward drawables unmirrored.
        ToolbarHelper.iconEntityArray.add(ToolbarIconResEntity(0, "back", R.drawable.ob_toolbar_back))
        ToolbarHelper.iconEntityArray.add(ToolbarIconResEntity(1, "forward", R.drawable.ob_toolbar_forward))
    }

}
