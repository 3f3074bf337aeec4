/*
 * Reads device facts for tracking: the CPU ABIs the device supports, joined into one
 * comma-separated string, and the total RAM that the activity manager reports.
 */
package com.welrario.usage

import android.app.ActivityManager
import android.content.Context
import android.os.Build

val cpuABIs: String
    get() {
        val cpuBrand = StringBuffer()
        val abis = Build.SUPPORTED_ABIS
        for (i in abis.indices) {
            // The last ABI gets no trailing comma, so two ABIs give "a,b", and an empty array
            // gives an empty string.
            if (i == abis.size - 1) {
                cpuBrand.append(abis[i])
            } else {
                cpuBrand.append(abis[i]).append(",")
            }
        }
        return cpuBrand.toString()
    }


fun getTotalMemory(context: Context): Long {
    val memoryInfo = ActivityManager.MemoryInfo()
    val mActivityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    mActivityManager.getMemoryInfo(memoryInfo)
    // The value is in bytes, and getMemoryInfo fills it in on the line above.
    return memoryInfo.totalMem
}
