/*
 * A TextView whose content is drawn rotated 45 degrees counterclockwise about its centre.
 */
package com.welrario.openinet.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.widget.TextView

@SuppressLint("AppCompatCustomView")
class WaterMarkView : TextView {

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    override fun onDraw(canvas: Canvas) {
        // The rotation must come before super.onDraw so the text is drawn on the turned canvas.
        // The pivot is the view's measured centre.
        canvas.rotate(-45f, measuredWidth / 2f, measuredHeight / 2f)
        super.onDraw(canvas)
    }
}
