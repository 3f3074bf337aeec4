/*
 * Creates and owns the page-turning icon and an animation view, and adds both to the given
 * FrameLayout as invisible overlays, centred vertically at the right edge. startTurnPageAnim shows
 * the animation and sets pageTurnAnimVisible, whose callback starts a one-second timer;
 * cancelTurnPageAnim clears the flag, which cancels the timer, and hides the animation. If the
 * timer runs out, page-turning mode starts: focus moves from the touch view to the icon, the mouse
 * is hidden, the control type becomes PAGE_TURNING_MODE and the activity's turnPageIcon moves to
 * the mouse position. That last step needs the context to be a MainActivity.
 */
package com.welrario.openinet.control.turningPage

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.os.CountDownTimer
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.databinding.Observable
import androidx.databinding.ObservableBoolean
import com.welrario.openinet.control.PAGE_TURNING_MODE
import com.welrario.openinet.ui.main.MainActivity
import com.welrario.openinet.util.ScreenUtils
import com.welrario.shortx.web.g.R

class PageTurningManager(var context: Context, contentView: FrameLayout, iPageTurningManager: IPageTurningManager) {
    val TAG = "PageTurnIconManager"
    /**
     * Read through the callback on each access, so it is null whenever getControlModeManager
     * returns null.
     */
    val controlType: Int?
        get(){
            return iPageTurningManager.getControlModeManager()?.controlType
        }
    private val pageTurningIcon: PageTurningIcon = PageTurningIcon(context)

    private val pageTurnGif: ImageView = ImageView(context)

    /**
     * ObservableBoolean notifies only when the value actually changes, so a second
     * startTurnPageAnim while already true does not restart the timer.
     */
    var pageTurnAnimVisible = ObservableBoolean()

    var iPageTurningManager: IPageTurningManager = iPageTurningManager

    /**
     * The 10 ms ticks do nothing; only the finish after 1000 ms matters. onFinish shows the icon
     * first and then runs cancelTurnPageAnim, which resets the flag to false.
     */
    val showTurnPageCountDownTimer = object: CountDownTimer(1000L, 10L) {
        override fun onTick(millisUntilFinished: Long) {
        }
        override fun onFinish() {
            showTurnPageView()
            cancelTurnPageAnim()
        }
    }

    /**
     * Reassigned in cancelTurnPageAnim, so a reference kept elsewhere points at the old, stopped
     * drawable.
     */
    var animationDrawable:AnimationDrawable

    init {
        val iconWidth: Int = ScreenUtils.dp2px(66.67f, context)
        val iconHeight: Int = ScreenUtils.dp2px(133.33f, context)

        val turnPageMargin: Int = ScreenUtils.dp2px(88.67f, context)
        val layoutParams: FrameLayout.LayoutParams = FrameLayout.LayoutParams(iconWidth, iconHeight)
        layoutParams.gravity = Gravity.CENTER_VERTICAL or Gravity.RIGHT
        layoutParams.rightMargin= turnPageMargin
        pageTurningIcon.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.page_turning_icon))
        pageTurningIcon.layoutParams = layoutParams
        pageTurningIcon.visibility = View.INVISIBLE
        pageTurningIcon.iPageTurningManager = iPageTurningManager
        contentView.addView(pageTurningIcon)

        // The animation view shares the icon's LayoutParams object, so it covers exactly the
        // icon's spot, and changing those params moves both views.
        pageTurnGif.layoutParams = layoutParams
        pageTurnGif.visibility = View.INVISIBLE
        pageTurnGif.background = ContextCompat.getDrawable(context, R.drawable.turn_page_anim_list)
        // The cast requires turn_page_anim_list to inflate to an AnimationDrawable; any other type
        // throws ClassCastException during construction.
        animationDrawable = pageTurnGif.background as AnimationDrawable
        contentView.addView(pageTurnGif)

        // Set before the callback is registered, so no timer action runs during init.
        pageTurnAnimVisible.set(false)
        pageTurnAnimVisible.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
                if (pageTurnAnimVisible.get()){
                    showTurnPageCountDownTimer.start()
                }else{
                    showTurnPageCountDownTimer.cancel()
                }
            }
        })
    }

    fun showTurnPageView() {
        val currentFocusView =  iPageTurningManager.getControlModeManager()?.getIControlManager()?.getTouchView()
        // Focus is cleared from the touch view first, so the icon's requestFocus below takes over
        // the D-pad keys.
        if (currentFocusView != null && currentFocusView.isFocused){
            currentFocusView.clearFocus()
        }
        iPageTurningManager.getMouse()?.hideMouse()
        pageTurningIcon.visibility= View.VISIBLE
        pageTurningIcon.bringToFront()
        pageTurningIcon.requestFocus()
        iPageTurningManager.getControlModeManager()?.setControlType(PAGE_TURNING_MODE)
        // The cast throws ClassCastException if this manager was built with a context other than
        // MainActivity.
        showTurnPageIcon(context as MainActivity)
    }

    fun showTurnPageIcon(activity: MainActivity) {
        val turnPageIcon = activity.binding.turnPageIcon
        val layoutParams:FrameLayout.LayoutParams = turnPageIcon.getLayoutParams() as FrameLayout.LayoutParams
        // The mouse coordinates are truncated to int; the !! throws NullPointerException when
        // getMouse() returns null.
        layoutParams.marginStart=iPageTurningManager.getMouse()?.mMouseX!!.toInt()
        layoutParams.topMargin=iPageTurningManager.getMouse()?.mMouseY!!.toInt()
        turnPageIcon.layoutParams= layoutParams
        turnPageIcon.visibility=View.VISIBLE
    }

    fun getPageTurnIcon():PageTurningIcon{
        return pageTurningIcon
    }


    fun startTurnPageAnim(){
        pageTurnGif.visibility = View.VISIBLE
        pageTurnGif.bringToFront()
        pageTurnAnimVisible.set(true)
        animationDrawable.start()
    }

    fun cancelTurnPageAnim(){
        pageTurnAnimVisible.set(false)
        pageTurnGif.visibility = View.INVISIBLE
        animationDrawable.stop()
        // Detaches the stopped drawable and installs a newly loaded one, then rebinds
        // animationDrawable so the next start acts on the drawable actually shown.
        pageTurnGif.background = null
        pageTurnGif.background = ContextCompat.getDrawable(context, R.drawable.turn_page_anim_list)
        animationDrawable = pageTurnGif.background as AnimationDrawable
    }

}
