/*
 * Holds the current control mode and sends remote keys to it. updateControl and judgeControlMode
 * choose between focus and virtual mouse from the current url. dispatchKeyEvent hands arrows to
 * MouseManager, turns Center/Enter into a synthetic tap, and passes keys to the page-turn icon
 * while that mode is on. The mouse and page-turn helpers call back through the interface methods,
 * which give them the touch view, the keyboard state and this manager. When page-turn mode closes,
 * pageTurningModeClosed puts the mouse back and chooses the mode again.
 */
package com.welrario.openinet.control;

import static com.welrario.openinet.control.ControlModeKt.FOCUS_MODE;
import static com.welrario.openinet.control.ControlModeKt.PAGE_TURNING_MODE;
import static com.welrario.openinet.control.ControlModeKt.VIRTUAL_MOUSE_MODE;

import android.content.Context;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.welrario.openinet.control.mouse.IMouseManager;
import com.welrario.openinet.control.mouse.LeadTurnPageViewManager;
import com.welrario.openinet.control.mouse.MouseManager;
import com.welrario.openinet.control.turningPage.IPageTurningManager;
import com.welrario.openinet.control.turningPage.PageTurningManager;
import com.welrario.openinet.ui.helper.ViewHelper;
import com.welrario.openinet.ui.widget.MyWebView;

/**
 * Owns the remote-control modes and routes the remote's keys to the one in force: focus mode
 * (keys move focus; system pages and the block page), the virtual mouse over a web page, and
 * page-turn mode.
 */
public class ControlModeManager implements IMouseManager, IPageTurningManager {

    private final Context context;
    public IControlManger iControlManager;
    /**
     * Starts in focus mode until judgeControlMode chooses by page.
     */
    public int controlType = FOCUS_MODE;
    /**
     * While true, dispatchKeyEvent returns false at once, so the activity handles every key
     * itself.
     */
    private boolean popMode;
    public boolean jsRequestBackKey;
    private final MouseManager mouse;
    private final PageTurningManager pageTurningManager;
    private final LeadTurnPageViewManager leadTurnPageViewManager;

    public ControlModeManager(Context context, FrameLayout contentView, IControlManger iControlManager) {
        this.context = context;
        this.iControlManager = iControlManager;
        // Each helper gets this manager as its callback, through the interface methods below.
        mouse = new MouseManager(context, contentView, this);
        pageTurningManager = new PageTurningManager(context, contentView, this);
        leadTurnPageViewManager = new LeadTurnPageViewManager(contentView);
    }

    /**
     * The url the back key returns to, or null when the web view has no history behind.
     */
    public static String getBackUrl(WebView webView) {
        if (webView == null) {
            return null;
        }
        WebBackForwardList list = webView.copyBackForwardList();
        // The entry before the current one: current index 2 gives the url at 1, while current
        // index 0 gives -1 and so null.
        int index = list.getCurrentIndex() - 1;
        return index >= 0 && index < list.getSize() ? list.getItemAtIndex(index).getUrl() : null;
    }

    public IControlManger getIControlManager() {
        return iControlManager;
    }

    public int getControlType() {
        return controlType;
    }

    public void setControlType(int controlType) {
        this.controlType = controlType;
    }

    public boolean getPopMode() {
        return popMode;
    }

    public boolean isPopMode() {
        return popMode;
    }

    public void setPopMode(boolean popMode) {
        this.popMode = popMode;
    }

    public boolean isInputMode() {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        return manager != null && manager.isAcceptingText();
    }

    /**
     * Picks the mode for the page the current tab shows.
     */
    public void updateControl() {
        MyWebView webView = iControlManager.getWebView();
        // A missing web view or url becomes an empty string, which judgeControlMode puts in focus
        // mode.
        judgeControlMode(webView == null || webView.getUrl() == null ? "" : webView.getUrl());
    }

    /**
     * System pages and the block page are walked by focus; other pages by the virtual mouse.
     */
    public void judgeControlMode(String url) {
        // A page change leaves page-turn mode as it is; pageTurningModeClosed leaves that mode and
        // chooses again.
        if (controlType == PAGE_TURNING_MODE) {
            return;
        }
        // No-access mode, an empty url and system-domain urls get focus mode with the cursor
        // hidden. Any other url gets the virtual mouse.
        if (iControlManager.isNoAccessMode() || url.isEmpty() || ViewHelper.Companion.isSystemDomainUrl(url)) {
            controlType = FOCUS_MODE;
            mouse.hideMouse();
        } else {
            controlType = VIRTUAL_MOUSE_MODE;
        }
    }

    public void webViewFocus(boolean focus) {
        MyWebView webView = iControlManager.getWebView();
        if (webView != null) {
            if (focus) {
                webView.requestFocus();
            } else {
                webView.clearFocus();
            }
        }
    }

    public void closePageTurningMode() {
        if (controlType == PAGE_TURNING_MODE) {
            pageTurningManager.getPageTurnIcon().closePageTurningMode();
        }
    }

    public void hideMouse() {
        mouse.hideMouse();
    }

    public void clearRollbackEntity() {
        jsRequestBackKey = false;
    }

    /**
     * Routes a key to the mode in force; false leaves it to the activity's own handling.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (popMode) {
            return false;
        }
        if (controlType == PAGE_TURNING_MODE) {
            return pageTurningManager.getPageTurnIcon().onKeyDown(event.getKeyCode(), event);
        }
        // Outside page-turn mode, keys are handled here only with the virtual mouse over a
        // MyWebView touch view. Otherwise false hands them back to the activity.
        if (controlType != VIRTUAL_MOUSE_MODE || !(iControlManager.getTouchView() instanceof MyWebView)) {
            return false;
        }
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return mouse.dispatchKeyEvent(event);
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // The mouse sees the key first and holds this manager, so controlType is read
                // again afterwards. The tap fires on key up only if the mode is still the virtual
                // mouse.
                mouse.openTurnPageModeByLongLick(event);
                if (event.getAction() == KeyEvent.ACTION_UP && controlType == VIRTUAL_MOUSE_MODE) {
                    click(iControlManager.getTouchView());
                }
                // Both the down and up events are consumed, so Center/Enter never reaches the web
                // view as a key.
                return true;
            default:
                return false;
        }
    }

    /* A tap where the cursor points. */
    private void click(View view) {
        mouse.setMouseVisible(true);
        // Both events share one down time; the up is stamped 50 ms later, which makes a short tap
        // at the cursor's x and y.
        long now = SystemClock.uptimeMillis();
        float x = mouse.iMouseSupport.getMouseX();
        float y = mouse.getMMouseY();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        // The obtained events go back to MotionEvent's pool once dispatched.
        down.recycle();
        up.recycle();
    }

    @Override
    public boolean isKeyBoardShow() {
        return isInputMode();
    }

    @Override
    public PageTurningManager getPageTurningIconManager() {
        return pageTurningManager;
    }

    @Override
    public View getTouchView() {
        return iControlManager.getTouchView();
    }

    @Override
    public LeadTurnPageViewManager getLeadTurnPageViewManager() {
        return leadTurnPageViewManager;
    }

    @Override
    public ControlModeManager getControlModeManager() {
        return this;
    }

    @Override
    public MouseManager getMouse() {
        return mouse;
    }

    /* Up and down in page-turn mode turn the page. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        MyWebView webView = iControlManager.getWebView();
        if (webView == null) {
            return false;
        }
        // Any key other than up pages down. false means the whole page is not jumped, and the
        // result is whether the view scrolled.
        return keyCode == KeyEvent.KEYCODE_DPAD_UP ? webView.pageUp(false) : webView.pageDown(false);
    }

    @Override
    public void pageTurningModeClosed() {
        // Setting virtual mouse first keeps judgeControlMode from returning early. updateControl
        // then puts system pages back in focus mode, and the web view gets focus.
        controlType = VIRTUAL_MOUSE_MODE;
        updateControl();
        webViewFocus(true);
    }
}
