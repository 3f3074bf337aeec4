/*
 * Reads and writes strings in the SDK's own private preferences file. init must run before
 * getString or putString, since preferences stays null until then.
 */
package com.calrerex.ad.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The ad SDK's own settings file.
 */
public class PreferenceUtil {
    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = context.getSharedPreferences("calrerex_ad", Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        // A missing key gives null, which is how AdUtil.getUUID knows it must make a new id.
        return preferences.getString(key, null);
    }

    public static void putString(String key, String value) {
        // apply queues the write and returns at once, so a read right after it already sees the
        // new value.
        preferences.edit().putString(key, value).apply();
    }
}
