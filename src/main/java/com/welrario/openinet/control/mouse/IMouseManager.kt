package com.welrario.openinet.control.mouse

import android.view.View
import com.welrario.openinet.control.turningPage.PageTurningManager

/**
 * What the virtual mouse asks of its owner.
 */
interface IMouseManager {
    /**
     * Lets the mouse know whether a soft keyboard is on screen.
     */
    fun isKeyBoardShow(): Boolean

    /**
     * May be null, so callers check before use.
     */
    fun getPageTurningIconManager(): PageTurningManager?

    fun getTouchView(): View?

    fun getLeadTurnPageViewManager(): LeadTurnPageViewManager?
}
