package com.calrerex.ad.util;

import java.util.Locale;
import java.util.UUID;

public class AdUtil {
    /** The device id the ad server knows this install by: made once, then kept. */
    public static String getUUID() {
        String uuid = PreferenceUtil.getString("uuid");
        // PreferenceUtil.init must have run first, or this lookup fails on the unset preferences.
        if (uuid == null) {
            // Made only when none is stored, so the id stays the same across launches until the
            // settings are cleared.
            uuid = UUID.randomUUID().toString();
            PreferenceUtil.putString("uuid", uuid);
        }
        return uuid;
    }

    /** The countdown: the time left as m:ss, a started second counting whole. */
    public static String millisToTime(long millis) {
        // Rounds up to the next whole second, e.g. 1001 ms gives 2 s and shows 0:02, and 61000 ms
        // shows 1:01. Negative input shows 0:00.
        long seconds = Math.max(0, (millis + 999) / 1000);
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
