package com.welrario.openinet.control;

import android.view.View;

import com.welrario.openinet.ui.widget.MyWebView;

/**
 * What the control modes act on: the view under the cursor and the current web view.
 */
public interface IControlManger {
    View getTouchView();

    /**
     * Kept apart from getTouchView, so the view under the cursor need not be the web view.
     */
    MyWebView getWebView();

    /**
     * Read by the control modes; nothing in this interface sets it.
     */
    boolean isNoAccessMode();
}
