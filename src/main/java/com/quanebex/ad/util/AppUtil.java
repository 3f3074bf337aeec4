/*
 * Holds process-wide static state: the application context and version name filled by init, and a
 * cleaned user agent filled by setUa. Any code reads them through the getters.
 */
package com.quanebex.ad.util;

import android.content.Context;

public class AppUtil {
    public static Context mContext;
    public static String mSdkUa = "";
    public static String mVersionName;

    public static void init(Context applicationContext, String versionName) {
        // Keeps the application context rather than the one passed in, so an Activity given to
        // init is not held for the life of the process.
        mContext = applicationContext.getApplicationContext();
        mVersionName = versionName;
    }

    public static Context getContext() {
        return mContext;
    }

    public static String getUa() {
        return mSdkUa;
    }

    /**
     * Each char outside printable ASCII becomes a space, and runs of spaces collapse to one;
     * leading spaces vanish because lastWasSpace starts true. Example: "\tA  B\n" gives "A B ", so
     * one trailing space can remain.
     */
    public static void setUa(String userAgent) {
        StringBuilder builder = new StringBuilder();
        boolean lastWasSpace = true;
        for (int i = 0; i < userAgent.length(); i++) {
            char c = userAgent.charAt(i);
            if ((c < ' ') || (c > '~')) {
                c = ' ';
            }
            if (c == ' ') {
                if (!lastWasSpace) {
                    builder.append(c);
                    lastWasSpace = true;
                }
            } else {
                builder.append(c);
                lastWasSpace = false;
            }
        }
        mSdkUa = builder.toString();
    }

    /**
     * Joins the version name passed to init with a fixed commit id, using a hyphen. When init has
     * not run, the built-in default version is used instead.
     */
    public static String getSdkVersion() {
        String version = "3.0.2";
        String commitId = null;
        try {
            if (mVersionName != null) {
                version = mVersionName;
            }
            commitId = "cf8716475b15";
            LogUtil.d("METAX-AppUtil", "getSdkVersion version: " + version + "-" + commitId);
        } catch (Exception e) {
            LogUtil.d("METAX-AppUtil", "getSdkVersion error");
        }
        return version + "-" + commitId;
    }
}
