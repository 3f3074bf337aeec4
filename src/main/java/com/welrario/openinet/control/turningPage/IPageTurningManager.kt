/*
 * Page-turn mode uses this interface to reach the control-mode manager and the mouse, to pass key
 * presses back, and to report that it has closed.
 */
package com.welrario.openinet.control.turningPage

import android.view.KeyEvent
import com.welrario.openinet.control.ControlModeManager
import com.welrario.openinet.control.mouse.MouseManager

/**
 * What page-turn mode asks of its owner.
 */
interface IPageTurningManager {
    /**
     * May be null, so callers must check before use.
     */
    fun getControlModeManager(): ControlModeManager?

    fun getMouse(): MouseManager?

    fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean

    fun pageTurningModeClosed()
}
