/*
 * Stand-in for Play services' Task (play-services-tasks), as the sign-in stand-in uses it: a task
 * that is already complete, with its result or its exception.
 */
package com.google.android.gms.tasks

fun interface OnCompleteListener<T> {
    fun onComplete(task: Task<T>)
}

class Task<T>(private val result: T?, private val exception: Exception?) {
    /**
     * Calls the listener at once on this thread; Play services posts it to the main thread.
     */
    fun addOnCompleteListener(listener: OnCompleteListener<T>): Task<T> = apply { listener.onComplete(this) }

    @Suppress("UNCHECKED_CAST")
    fun <X : Throwable> getResult(type: Class<X>): T? {
        if (exception != null && type.isInstance(exception)) throw exception as X
        if (exception != null) throw IllegalStateException(exception)
        return result
    }
}
