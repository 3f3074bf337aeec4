package com.welrario.socket

import android.content.Context

/**
 * What a part that lives with the activity hears of its life.
 */
interface MetaXAtyProxy {
    /**
     * The default body is empty, so implementers override only what they need.
     */
    fun onPause(ctx: Context) {}
}
