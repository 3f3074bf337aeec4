/*
 * A lazily made singleton around one main-looper Handler: executeDelay queues a runnable that runs
 * on the main thread after delayMs milliseconds.
 */
package com.quanebex.ad.manager;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs delayed work on the main thread.
 */
public class ThreadManager {
    private static ThreadManager mInstance;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * synchronized so that two threads can't each make their own instance.
     */
    public static synchronized ThreadManager getInstance() {
        if (mInstance == null) {
            mInstance = new ThreadManager();
        }
        return mInstance;
    }

    public void executeDelay(long delayMs, Runnable runnable) {
        handler.postDelayed(runnable, delayMs);
    }
}
