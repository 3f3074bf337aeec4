/*
 * Sets the static instance first, then records total memory and loads MetaXMMCache before any
 * activity starts. It also gives WorkManager a default configuration.
 */
package com.welrario.openinet

import android.app.Application
import androidx.work.Configuration
import com.welrario.cache.DeviceInfo
import com.welrario.cache.MetaXMMCache
import com.welrario.usage.getTotalMemory

class MyApplication : Application(), Configuration.Provider {

    companion object {
        lateinit var instance: MyApplication
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        DeviceInfo.totalMemory = getTotalMemory(this)
        MetaXMMCache.loadData(this)
    }

    /* WorkManager starts on its first use, with this configuration */
    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().build()
}
