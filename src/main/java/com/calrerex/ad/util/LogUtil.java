package com.calrerex.ad.util;

import android.util.Log;

/**
 * The ad SDK's log, under one tag.
 */
public class LogUtil {
    private static final String TAG = "AdSdk";

    public static void d(String msg) {
        // valueOf makes a null message log as the word null.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
