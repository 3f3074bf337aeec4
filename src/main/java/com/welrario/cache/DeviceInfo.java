package com.welrario.cache;

/**
 * Device facts shared by the whole app: the device id (made or restored by MetaXCacheTools) and
 * the total memory in bytes (read at start by MyApplication).
 */
public class DeviceInfo {
    public static String duid = "";
    public static long totalMemory = 0L;

    /* The "lm" value sent beside "tm" in the page head: low memory is under 600 MB. */
    private static final long LOW_MEMORY = 600L * 1024 * 1024;

    public static String getDuid() {
        return duid;
    }

    public static long getTotalMemory() {
        return totalMemory;
    }

    public static boolean isLowMemoryEquipment() {
        // 0 means not yet read and never counts as low. 512 MB is low, 600 MB is not.
        return totalMemory > 0 && totalMemory < LOW_MEMORY;
    }
}
