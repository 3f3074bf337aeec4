package com.welrario.openinet.ui.widget.pop;

import com.welrario.openinet.control.ControlModeManager;

/**
 * A pop-up that a dialog opened from it can close and reopen.
 */
public interface PopupWindowController {
    void openPop();

    /**
     * Hides the pop-up while a dialog opened from it is on screen.
     */
    void closePop();

    ControlModeManager getControlManager();
}
