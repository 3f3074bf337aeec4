/*
 * Hands a Runnable to the main thread's queue, so it runs later even when posted from the main
 * thread.
 */
package com.calrerex.ad.util;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtil {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void postOnMainThread(Runnable runnable) {
        MAIN.post(runnable);
    }
}
