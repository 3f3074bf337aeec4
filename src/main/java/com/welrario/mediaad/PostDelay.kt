package com.welrario.mediaad

import android.os.Handler

/**
 * A timeout: start posts the block after ms; setBreak takes it back; isOverTime tells whether it
 * ran.
 */
class PostDelay(private val handler: Handler, private val ms: Long) {
    private var overTime = false
    private var task: Runnable? = null

    fun start(block: () -> Unit) {
        // overTime is set before the block runs, so isOverTime is already true inside the block.
        task = Runnable {
            overTime = true
            block()
        }.also { handler.postDelayed(it, ms) }
    }

    fun setBreak(run: Boolean) {
        // Once the task is removed, the block never runs and overTime stays false; calling this
        // before start does nothing.
        task?.let { handler.removeCallbacks(it) }
        task = null
    }

    fun isOverTime() = overTime
}
