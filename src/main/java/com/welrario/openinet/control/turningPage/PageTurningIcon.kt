/*
 * A focusable image view that acts as the on-screen control while page-turning mode is active.
 * While the D-pad up or down key is pressed it shows an up or down image and forwards the key to
 * the IPageTurningManager callback; any other action on those keys restores the default image.
 * When the view is visible, Escape or Back are consumed on press, and the next event closes the
 * mode by hiding the view and notifying the callback. Each construction also sets the shared
 * PAGE_TURN_DISTANCE in pixels.
 */
package com.welrario.openinet.control.turningPage

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.welrario.openinet.util.ScreenUtils
import com.welrario.shortx.web.g.R

/**
 * 翻页图标View
 */
class PageTurningIcon @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : AppCompatImageView(context, attrs, defStyleAttr) {

    companion object {
        // 翻页距离
        var PAGE_TURN_DISTANCE: Int = 0
            private set
    }
    /**
     * When null, the D-pad keys still swap images, but nothing is forwarded and closing notifies
     * no one.
     */
    var iPageTurningManager: IPageTurningManager? = null

    init {
        PAGE_TURN_DISTANCE = ScreenUtils.dp2px(506.88f, context)
        isClickable = true
        // Focusable in touch mode, so the manager's requestFocus works without a hardware focus
        // mode and this view receives the D-pad and Back keys.
        isFocusableInTouchMode = true
        setImageResource(R.mipmap.page_turning_icon)
        scaleType = ScaleType.FIT_XY
    }

    /**
     * 关闭翻页模式
     */
    fun closePageTurningMode() {
        visibility = View.GONE
        iPageTurningManager?.pageTurningModeClosed()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_ESCAPE, KeyEvent.KEYCODE_BACK ->{
                // When the view is hidden, Back and Escape fall through to the superclass call
                // after the when.
                if (visibility == View.VISIBLE) {
                    if (event?.action == KeyEvent.ACTION_DOWN) {
                        // Consuming the press keeps the default Back handling from running.
                        return true
                    } else {
                        closePageTurningMode()
                        return true
                    }
                }
            }
            KeyEvent.KEYCODE_DPAD_UP -> {
                if (event?.action == KeyEvent.ACTION_DOWN) {
                    setImageResource(R.mipmap.page_turning_icon_up)
                    iPageTurningManager?.onKeyDown(event?.keyCode!!, event!!)
                } else {
                    setImageResource(R.mipmap.page_turning_icon)
                }
                return true
            }
            KeyEvent.KEYCODE_DPAD_DOWN -> {
                if (event?.action == KeyEvent.ACTION_DOWN) {
                    setImageResource(R.mipmap.page_turning_icon_down)
                    iPageTurningManager?.onKeyDown(event?.keyCode!!, event!!)
                } else {
                    setImageResource(R.mipmap.page_turning_icon)
                }
                return true
            }
            else -> return super.onKeyDown(keyCode, event)
        }
        return super.onKeyDown(keyCode, event)
    }

}
