/*
 * Drives an on-screen cursor with D-pad keys. Holding a key starts a repeating timer that speeds
 * up the step and moves the cursor on each tick; releasing the key stops it. Each move is clamped
 * to the MIN/MAX coordinate box. Every fifth move sends a mouse hover MotionEvent to the touch
 * view. Once the cursor sits on an edge, further pushes become scroll events instead. A separate
 * countdown hides the cursor after a stored idle time, and iMouseSupport supplies the
 * direction-dependent parts for right-to-left or left-to-right layouts.
 */
package com.welrario.openinet.control.mouse

import android.app.Activity
import android.content.Context
import android.os.CountDownTimer
import android.util.DisplayMetrics
import android.view.Display
import android.view.Gravity
import android.view.InputDevice
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import com.welrario.cache.MetaXMMCache
import com.welrario.openinet.control.VIRTUAL_MOUSE_MODE
import com.welrario.openinet.control.mouse.adapter.IMouseClick
import com.welrario.openinet.control.mouse.adapter.NormalClick
import com.welrario.openinet.custom.isRtl
import com.welrario.openinet.ui.helper.ViewHelper
import com.welrario.openinet.util.ScreenUtils
import com.welrario.openinet.util.SpUtil
import com.welrario.shortx.web.g.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import kotlin.math.roundToInt

class MouseManager(
    var context: Context,
    contentView: FrameLayout,
    private val iMouseManager: IMouseManager
) {

    /**
     * Idle time in milliseconds before the cursor hides. It is read from SpUtil in init,
     * defaulting to 10000, and written back only when setHideTime receives a different value.
     */
    private var hideTime: Int

    /**
     * Chosen once in init from isRtl(). It supplies left/right offsets, the event x coordinate and
     * horizontal scroll amounts.
     */
    lateinit var iMouseSupport: IMouseSupport

    /**
     * 鼠标点触模式：分为单击监听，双击监听
     */
    var iMouseClick: IMouseClick? = null
        private set
    /**
     * One-shot countdown whose finish hides the cursor. setHideTime replaces it, and
     * setMouseVisible starts or cancels it.
     */
    var dismissCountDownTimer: CountDownTimer? = null
    var mLastMouseDownTime: Long = 0
    /**
     * Counts consecutive downward pushes while the cursor is pinned at the bottom edge. Any
     * non-edge move resets it to 0.
     */
    private var downKeyCount = 0
    var SCREEN_OFFSET = 20.0f
        private set
    var MIN_CURSOR_MOVE_DISTANCE = 3.0f
        private set
    var BASE_ACCELERATE_INTERVAL_DISTANCE = 3.0f // 加速度距离基数
        private set
    var MAX_CURSOR_MOVE_DISTANCE = 50.0f
        private set
    lateinit var mMouseView: ImageView
    /**
     * Top-left corner of the cursor image inside contentView, in pixels. The hotspot point passed
     * to setPosition is shifted by FOCUS_OFFSET_X/Y to get it.
     */
    var mMouseX = 0f
    var mMouseY = 0f
    /**
     * Bounds for mMouseX/mMouseY: onMouseMoved clamps to them inclusively, while setPosition only
     * accepts points strictly inside them.
     */
    var MAX_COORD_X = 0f
    var MAX_COORD_Y = 0f
    var MIN_COORD_X = 0f
    var MIN_COORD_Y = 0f
    var FOCUS_OFFSET_X = 10f

    var FOCUS_OFFSET_Y = 10f

    var mouseWidth = 0
    var mouseHeight = 0

    // 鼠标类型
    private var type = 1

    /**
     * Shared by hover and scroll events. updateMoveEvent only overwrites x and y, so axis values
     * set in onScrollMoved stay in this object afterwards.
     */
    lateinit var coord: MotionEvent.PointerCoords
    lateinit var prop: MotionEvent.PointerProperties

    /**
     * Guards against restarting the acceleration timer on repeated ACTION_DOWN events for a held
     * key.
     */
    var isDistanceCountDownTimerStart = false
    var moveDistance = MIN_CURSOR_MOVE_DISTANCE
    lateinit var contentView: FrameLayout
    /**
     * Throttle counters: hover and scroll events are each sent only on every fifth call.
     */
    var scrollCount = 0
    var hoverCount = 0

    // 按键持续按下时逐步加速光标移动
    private val moveDistanceCountDownTimer =
        object : CountDownTimer(10000, 40) {
            // Key whose code sets the direction for every tick. It is the first DOWN event of a
            // press, because later repeats are ignored while the timer runs.
            var moveEvent: KeyEvent? = null


            // Fires every 40 ms. With the default fields (MIN 3, BASE 3, MAX 50), the first 120 ms
            // hold the step at 3. The step then grows by 1.5 per tick until 9760 ms remain, by 2
            // per tick until 9480 ms remain, and by 3 per tick after that. Growth stops once the
            // step reaches MAX, which it can pass by one increment.
            override fun onTick(millisUntilFinished: Long) {
                if (moveDistance < MAX_CURSOR_MOVE_DISTANCE) {
                    if (9880 <= millisUntilFinished && millisUntilFinished < 10001) {
                        moveDistance = MIN_CURSOR_MOVE_DISTANCE
                    } else if (9760 <= millisUntilFinished && millisUntilFinished < 9881) {
                        moveDistance += BASE_ACCELERATE_INTERVAL_DISTANCE / 2
                    } else if (9480 <= millisUntilFinished && millisUntilFinished < 9761) {
                        moveDistance += BASE_ACCELERATE_INTERVAL_DISTANCE * 2 / 3
                    } else if (0 <= millisUntilFinished && millisUntilFinished < 9481) {
                        moveDistance += BASE_ACCELERATE_INTERVAL_DISTANCE
                    }
                }
                // The move happens on every tick, including the first one fired by start(), so a
                // single short press still moves once.
                moveEvent?.apply {
                    doMouseMove(this, moveDistance)
                }
            }

            // After 10 s of holding, the state resets, so the next repeat DOWN event restarts the
            // timer at the minimum step.
            override fun onFinish() {
                moveDistance = MIN_CURSOR_MOVE_DISTANCE
                isDistanceCountDownTimerStart = false
                moveEvent = null
            }
        }
    /**
     * Time of the first ACTION_DOWN of the current long press, or 0 when no press is being timed.
     */
    var endTime = 0L


    init {
        // Passing the stored value to setHideTime creates and starts the dismiss timer without
        // writing the value back.
        hideTime = SpUtil.getInstance().getInt("MOUSE_HIDE_TIME", 10 * 1000)
        setHideTime(hideTime)
        mLastMouseDownTime = 0
        iMouseSupport = if (isRtl()) {
            RtlMouseSupport(this)
        } else {
            LtrMouseSupport(this)
        }
        // Runs before setPosition, so any scope or bounds it sets are already in place for the
        // range check below.
        iMouseSupport.setMouseConfig()
        this.contentView = contentView
        //初始化鼠标
        mMouseView = ImageView(context)
        mMouseView.setFocusableInTouchMode(true)
        mMouseView.setClickable(false)
        mMouseView.setFocusable(false)
        val displayMetrics: DisplayMetrics = context.resources.displayMetrics
        // Ignored unless the point lies strictly inside the MIN/MAX box; the lines after it set
        // mMouseX/mMouseY directly anyway.
        setPosition(
            displayMetrics.widthPixels * 0.6f,
            displayMetrics.heightPixels * 0.6f
        )
        // INVISIBLE, like GONE, makes isMouseShow false, so the first key press goes through the
        // show branch of setMouseVisible.
        mMouseView.setVisibility(View.INVISIBLE)
        contentView.addView(mMouseView)
        setMouseBitmap(1)
        mMouseX = MAX_COORD_X * 0.6f
        mMouseY = MAX_COORD_Y * 0.6f
        // coord and prop must exist before updateMoveEvent, which writes into them.
        coord = MotionEvent.PointerCoords()
        prop = MotionEvent.PointerProperties()
        updateMoveEvent(null)
        updateMouseClick(false)
    }

    /**
     * Cancels any running dismiss timer, persists a changed value, then builds and starts a fresh
     * timer. Its one-second ticks do nothing, and only onFinish matters.
     */
    fun setHideTime(hideTime: Int) {
        if (dismissCountDownTimer != null) {
            dismissCountDownTimer!!.cancel()
        }
        if (hideTime != this.hideTime) {
            SpUtil.getInstance().saveData("MOUSE_HIDE_TIME", hideTime)
            this.hideTime = hideTime
        }
        // 定时器 隐藏鼠标
        dismissCountDownTimer = object : CountDownTimer(hideTime.toLong(), 1 * 1000) {
            override fun onTick(millisUntilFinished: Long) {
            }

            override fun onFinish() {
                hideMouse()
            }
        }
        dismissCountDownTimer!!.start()
    }

    /**
     * Restarts the idle countdown from the full hide time.
     */
    fun recountTimer() {
        dismissCountDownTimer?.cancel()
        dismissCountDownTimer?.start()
    }

    fun hideMouse() {
        if (dismissCountDownTimer != null) {
            dismissCountDownTimer!!.cancel()
        }
        setMouseVisible(false)
    }

    /**
     * Showing is refused while the keyboard is up. Calling with true when the cursor is already
     * visible does nothing, so the hide countdown keeps running from when the cursor was shown.
     */
    fun setMouseVisible(visible: Boolean) {
        if (!iMouseManager.isKeyBoardShow() && visible && !isMouseShow()
        ) {
            mMouseView.visibility = View.VISIBLE
            mMouseView.bringToFront()
            dismissCountDownTimer!!.start()
        } else if (!visible && isMouseShow()) {
            mMouseView.visibility = View.GONE
            dismissCountDownTimer!!.cancel()
        }
    }

    /**
     * Takes the hotspot point and rebuilds the layout params with the current
     * mouseWidth/mouseHeight, so setMouseBitmap must have set the size for the view to have area.
     */
    fun setPosition(x: Float, y: Float) {
        if (!(x > MIN_COORD_X && x < MAX_COORD_X && y > MIN_COORD_Y && y < MAX_COORD_Y)) {
            return
        }
        mMouseX = x - FOCUS_OFFSET_X
        mMouseY = y - FOCUS_OFFSET_Y
        val flp = FrameLayout.LayoutParams(
            mouseWidth,
            mouseHeight,
            Gravity.START
        )
        flp.marginStart = mMouseX.roundToInt()
        flp.topMargin = mMouseY.roundToInt()
        mMouseView.setLayoutParams(flp)
    }

    // 判断鼠标是否显示
    fun isMouseShow(): Boolean {
        return mMouseView.visibility == View.VISIBLE
    }

    /**
     * Cancels only while the timer is marked running and performs the same reset as onFinish.
     */
    fun cancelMoveDistanceCountDownTimer() {
        moveDistanceCountDownTimer.apply {
            if (isDistanceCountDownTimerStart) {
                cancel()
                moveDistance = MIN_CURSOR_MOVE_DISTANCE
                isDistanceCountDownTimerStart = false
                moveEvent = null
            }
        }
    }

    /**
     * Always consumes the event. DOWN (including repeats) starts acceleration if idle; UP stops
     * it.
     */
    fun dispatchKeyEvent(event: KeyEvent): Boolean {
        setMouseVisible(true)
        if (event.action == KeyEvent.ACTION_UP) {
            cancelMoveDistanceCountDownTimer()
        } else {
            moveDistanceCountDownTimer.apply {
                if (!isDistanceCountDownTimerStart) {
                    start()
                    isDistanceCountDownTimerStart = true
                    moveEvent = event
                }

            }
        }

        return true
    }


    /**
     * Up/down map to negative/positive y, and left/right go through iMouseSupport for layout
     * direction. The step is treated as dp and converted to pixels, and other key codes produce a
     * zero move.
     */
    fun doMouseMove(event: KeyEvent, moveDistance: Float) {
        var x = 0f
        var y = 0f
        when (event.keyCode) {
            KeyEvent.KEYCODE_DPAD_UP -> y = -moveDistance
            KeyEvent.KEYCODE_DPAD_DOWN -> y = moveDistance
            KeyEvent.KEYCODE_DPAD_LEFT ->
                x = iMouseSupport.getLeftOffset(x, moveDistance)
            KeyEvent.KEYCODE_DPAD_RIGHT -> x = iMouseSupport.getRightOffset(x, moveDistance)
        }
        x = ScreenUtils.dp2px(x, context).toFloat()
        y = ScreenUtils.dp2px(y, context).toFloat()

        onMouseMoved(x.toInt(), y.toInt(), event)
    }

    /**
     * 长按进入翻页模式
     */
    fun openTurnPageModeByLongLick(keyEvent: KeyEvent) {
        val currentTimeMillis = System.currentTimeMillis()
        if (keyEvent.action == KeyEvent.ACTION_DOWN) {
            if (0L == endTime) {
                endTime = System.currentTimeMillis()
            } else {
                if ((currentTimeMillis - endTime) >= 200L) {
                    iMouseManager.getPageTurningIconManager()?.startTurnPageAnim()
                }
            }
        } else if (keyEvent.action == KeyEvent.ACTION_UP) {
            iMouseManager.getPageTurningIconManager()?.cancelTurnPageAnim()
            endTime = 0
        }
    }

    /*
         * 负责鼠标的显示以及鼠标移动产生的事件
         * 和点击无关,自身封装好的motionEvent或者keyEvent,需要自己处理事件发送
        */
    fun onMouseMoved(dx: Int, dy: Int, event: KeyEvent) {
        // on_edge is true only if the cursor was already on a bound before this push. For example,
        // mMouseX=MAX and dx=9 gives true, while mMouseX=MAX-4 and dx=9 just clamps to MAX and
        // redraws.
        var on_edge = false
        if (mMouseX + dx < MIN_COORD_X) {
            on_edge = mMouseX == MIN_COORD_X
            mMouseX = MIN_COORD_X // 限定在指定左侧边界
        } else if (mMouseX + dx > MAX_COORD_X) {
            on_edge = mMouseX == MAX_COORD_X
            mMouseX = MAX_COORD_X // 限定在指定右侧边界
        } else {
            mMouseX += dx.toFloat()
        }
        if (mMouseY + dy < MIN_COORD_Y) {
            on_edge = on_edge || mMouseY == MIN_COORD_Y
            mMouseY = MIN_COORD_Y
        } else if (mMouseY + dy > MAX_COORD_Y) {
            on_edge = on_edge || mMouseY == MAX_COORD_Y
            mMouseY = MAX_COORD_Y
        } else {
            mMouseY += dy.toFloat()
        }
        // Enter/center keys send no hover. Otherwise hoverCount runs 0..4, and the fifth call
        // sends a hover event and resets it. The event from updateMoveEvent is recycled after
        // dispatch.
        if (event.keyCode != KeyEvent.KEYCODE_ENTER && event.keyCode != KeyEvent.KEYCODE_DPAD_CENTER) {
            if (hoverCount < 4) {
                hoverCount++
            } else {
                hoverCount = 0
                val mouseEvent = updateMoveEvent(event)
                iMouseManager.getTouchView()?.let {
                    it.dispatchGenericMotionEvent(mouseEvent)
                }
                mouseEvent.recycle()
            }
        }

        if (!on_edge) { // 更新view位置
            downKeyCount = 0
            val flp = FrameLayout.LayoutParams(
                mouseWidth,
                mouseHeight,
                Gravity.START
            )
            flp.marginStart = mMouseX.roundToInt()
            flp.topMargin = mMouseY.roundToInt()
            mMouseView.layoutParams = flp
        } else { // 鼠标移到指定位置时，mouseView不再移动，滚动界面元素
            // Only a downward push at the bottom edge counts. The fifth consecutive push may show
            // the lead view once per calendar day, and only in virtual mouse mode outside full
            // screen.
            if (mMouseY == MAX_COORD_Y && dy > 0) {
                ++downKeyCount
                if (downKeyCount == 5) {
                    var isVirtualMouse = false
                    iMouseManager.getPageTurningIconManager()?.let {
                        val controlType = it.controlType
                        isVirtualMouse = controlType != null && controlType == VIRTUAL_MOUSE_MODE

                    }
                    if (isVirtualMouse) {
                        if (!ViewHelper.isInFullScreen) {
                            val sdf = SimpleDateFormat("yyyyMMdd")
                            val currentDate: Date? = Calendar.getInstance().getTime()
                            val todayChange = sdf.format(currentDate)
                            // Compares today's yyyyMMdd string with the cached one and updates the
                            // cache first, so the view is shown at most once a day.
                            if (todayChange != MetaXMMCache.isLeadTrunPageView) {
                                MetaXMMCache.isLeadTrunPageView = todayChange
                                iMouseManager.getLeadTurnPageViewManager()
                                    ?.showView()
                            }

                        }
                    }
                }
            } else {
                downKeyCount = 0
            }
            // Edge pushes are turned into scroll events, which onScrollMoved throttles further.
            onScrollMoved(dx, dy, iMouseManager.getTouchView(), event, false)
        }
    }

    /**
     * Places the hotspot at 60% of the bounds. setPosition then moves mMouseX/mMouseY back by the
     * focus offsets, or leaves them at the 60% values if the point falls outside the box.
     */
    fun setInCenterPosition() {
        mMouseX = MAX_COORD_X * 0.6f
        mMouseY = MAX_COORD_Y * 0.6f
        setPosition(mMouseX, mMouseY)
    }


    /**
     * 更新当前鼠标模式
     */
    fun updateMouseClick(isDucletouchClick: Boolean) {
        // Always installs a NormalClick, whatever the flag.
        iMouseClick = NormalClick()
    }

    /**
     * Builds an ACTION_HOVER_MOVE mouse event at the current position that the caller must
     * recycle. A null key gives zero down and event times, and a negative y is replaced by 1.
     */
    fun updateMoveEvent(event: KeyEvent?) : MotionEvent {
        coord.x = iMouseSupport.getMouseX()
        var mousey = mMouseY.roundToInt()
        if (mousey < 0) {
            mousey = 1
        }
        coord.y = mousey.toFloat()
        prop.id = 0
        prop.toolType = MotionEvent.TOOL_TYPE_MOUSE
        val event = MotionEvent.obtain(
            event?.downTime ?: 0,
            event?.eventTime ?: 0,
            MotionEvent.ACTION_HOVER_MOVE,
            1,
            arrayOf(prop),
            arrayOf(coord),
            0,
            0,
            1f,
            1f,
            10,
            0,
            InputDevice.SOURCE_MOUSE,
            2
        )
        return event
    }

    /**
     * Converts the step and offset sizes from dp to pixels. If dp2px(3) returns 6 and dp2px(4)
     * returns 8, this gives MIN 6, BASE 8, MAX 102, SCREEN_OFFSET 42 and focus offsets of 18.
     */
    fun setMouseScope() { // 默认尺寸
        val dp3 =
            ScreenUtils.dp2px(3.0f, context).toFloat()
        val dp4 =
            ScreenUtils.dp2px(4.0f, context).toFloat()
        SCREEN_OFFSET = dp3 * 7
        MIN_CURSOR_MOVE_DISTANCE = dp3
        BASE_ACCELERATE_INTERVAL_DISTANCE = dp4
        MAX_CURSOR_MOVE_DISTANCE = dp3 * 17
        FOCUS_OFFSET_X = dp3 * 3
        FOCUS_OFFSET_Y = dp3 * 3
    }

    /**
     * Needs an Activity context, otherwise the cast throws ClassCastException. getRealMetrics
     * reports the full display size.
     */
    fun getDisplayMetrics(): DisplayMetrics {
        val dm = DisplayMetrics()
        val display: Display =
            (context as Activity).getWindowManager().getDefaultDisplay()
        display.getRealMetrics(dm)
        return dm
    }

    fun updateMouseCurosr() {
        setMouseBitmap(type)
    }

    // 设置鼠标，不同类型鼠标形状不同,1[常用]iFeeling,2
    fun setMouseBitmap(type: Int) {
        // Type 1 is 53x60 dp and uses the cached cursor URL through Glide, falling back to
        // normal_mouse. Any other type is 40x60 dp with mouse2. Existing layout params are resized
        // in place.
        this.type = type
        if (type == 1) {
            mouseWidth = ScreenUtils.dp2px(53.0f, context)
            mouseHeight = ScreenUtils.dp2px(60.0f, context)

            val usedMouse = MetaXMMCache.getUsedMouse()
            if (usedMouse.isNullOrEmpty()) {
                mMouseView.setImageResource(R.mipmap.normal_mouse);

            } else {
                Glide.with(context)
                    .load(GlideUrl(usedMouse))
                    .placeholder(R.mipmap.normal_mouse)
                    .error(R.mipmap.normal_mouse)
                    .into(mMouseView)
            }
        } else {
            mouseWidth = ScreenUtils.dp2px(40.0f, context)
            mouseHeight = ScreenUtils.dp2px(60.0f, context)
            mMouseView.setImageResource(R.mipmap.mouse2)
        }
        if (mMouseView.layoutParams != null) {
            mMouseView.layoutParams.width = mouseWidth
            mMouseView.layoutParams.height = mouseHeight
        }
        mMouseView.invalidate()
    }

    /**
     * Unless isFocusMouse, only every fifth call sends a scroll. Vertical pushes set VSCROLL to
     * -0.8 when dy>0 and 0.8 otherwise, so a zero move also scrolls up. Horizontal pushes take
     * HSCROLL from iMouseSupport.
     */
    fun onScrollMoved(dx: Int, dy: Int, mouseView: View?, event: KeyEvent, isFocusMouse: Boolean) {
        if (scrollCount < 4 && !isFocusMouse) {
            scrollCount++
            return
        }
        scrollCount = 0
        if (dx == 0) {
            val value = if (dy > 150 || dy < -150) {
                -0.8f * (if (dy > 0) {
                    1
                } else {
                    -1
                })
            } else {
                -0.8f * (if (dy > 0) {
                    1
                } else {
                    -1
                })
            }
            coord.setAxisValue(MotionEvent.AXIS_VSCROLL, value)
            coord.setAxisValue(MotionEvent.AXIS_HSCROLL, 0f)
        } else if (dy == 0) {
            coord.setAxisValue(
                MotionEvent.AXIS_HSCROLL,
                iMouseSupport.getHorizontalScrolledMove(dx)
            )
            coord.setAxisValue(MotionEvent.AXIS_VSCROLL, 0f)
        }
        var mouseY = mMouseY.roundToInt()
        // A y not strictly between 0 and 720 is sent as 360.
        if (mouseY <= 0 || mouseY >= 720) {
            mouseY = 360
        }
        coord.x = iMouseSupport.getMouseX()
        coord.y = mouseY.toFloat()
        prop.id = 0
        prop.toolType = MotionEvent.TOOL_TYPE_MOUSE
        val mouseEvent = MotionEvent.obtain(
            event.downTime,
            event.eventTime,
            MotionEvent.ACTION_SCROLL,
            1,
            arrayOf(prop),
            arrayOf(coord),
            0,
            0,
            1f,
            1f,
            10,
            0,
            InputDevice.SOURCE_MOUSE,
            2
        )
        mouseView?.dispatchGenericMotionEvent(mouseEvent)

        // The event was obtained here, so it is recycled after dispatch.
        mouseEvent.recycle()
    }
}
