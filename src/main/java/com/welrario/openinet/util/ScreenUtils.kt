/*
 * Converts density-independent pixels to whole pixels for the screen of a given context.
 */
package com.welrario.openinet.util

import android.content.Context
import android.util.TypedValue

class ScreenUtils {

    companion object {
        /**
         * Exposes the companion as a static field, so Java callers can write
         * ScreenUtils.instance.dp2px.
         */
        @JvmField
        val instance = ScreenUtils.Companion

        fun dp2px( f: Float, context: Context?):Int {
            val displayMetrics = context?.resources?.displayMetrics
            // applyDimension multiplies by displayMetrics.density and toInt truncates: 3dp at
            // density 1.5 gives 4.5, returned as 4.
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, f, displayMetrics).toInt()
        }
    }
}
