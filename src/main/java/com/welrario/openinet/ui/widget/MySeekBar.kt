/*
 * A zoom slider that only displays. Each progress step indexes a fixed list of percentages, and
 * the label for the current step is drawn in bold accent text near the thumb, mirrored for
 * right-to-left layouts. Touch input is not handled, so progress only changes from code.
 */
package com.welrario.openinet.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.text.TextPaint
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatSeekBar
import com.welrario.openinet.custom.isRtl
import com.welrario.openinet.util.ScreenUtils
import com.welrario.shortx.web.g.R

class MySeekBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatSeekBar(context, attrs, defStyleAttr) {
    var mPaint: Paint = TextPaint()


    init {
        mPaint.isAntiAlias = true
        mPaint.color = Color.parseColor("#5052F9")
        mPaint.typeface = Typeface.DEFAULT_BOLD
        // getDimension gives the sp dimension in pixels already.
        mPaint.textSize = resources.getDimension(R.dimen.sp_19)
        // Uses 16.67dp of padding on every side, turned into pixels.
        val padding = ScreenUtils.dp2px(16.67f, context)
        setPadding(padding, padding, padding, padding)
    }


    private val mProgressTextRect = Rect()
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val progress = progress
        // Progress is used directly as an index, so it must stay within 0..10. For example,
        // progress 5 shows "100%".
        val text = "${scaleArrayInt[progress]}%"
        mPaint.getTextBounds(text, 0, text.length, mProgressTextRect)
        mPaint.isFakeBoldText = true
        val percent = progress.toFloat() / max
        // The label starts at percent of the width, moves right by half the offset and is centred
        // on its text. Subtracting offset × percent then shifts it from +offset/2 at the start to
        // -offset/2 at the end. Example: width 1000, offset 420, text 60, percent 0.5 gives x =
        // 680 and removeOffset = 210, so x2 = 470 and the text centre is at 500.
        val offSet = ScreenUtils.dp2px(140f, context)
        val x: Double
        val removeOffset: Double
        // In right-to-left layouts 1 - percent is used, so progress 0 places the label at the
        // right end.
        if (isRtl()) {
            x =
                width * (1 - percent) + offSet * 0.5 - mProgressTextRect.width() * 0.5
            removeOffset = offSet * (1 - percent).toDouble()
        } else {
            x = width * percent + offSet * 0.5 - mProgressTextRect.width() * 0.5
            removeOffset = offSet * percent.toDouble()
        }
        val x2 = x - removeOffset
        canvas.drawText(
            text,
            x2.toFloat(),
            height / 2.0f + mProgressTextRect.height() / 2,
            mPaint
        )

    }

    /**
     * Returning false without calling super means touches are neither used nor passed on, so the
     * thumb cannot be dragged.
     */
    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        return false
    }

    companion object {
        /**
         * There are eleven steps; index 5 is 100.
         */
        val scaleArrayInt = arrayOf(
            50, 67, 75, 80, 90, 100, 125, 150, 200, 250, 300
        )
    }

}
