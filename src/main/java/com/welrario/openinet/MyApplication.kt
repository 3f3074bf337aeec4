package com.welrario.openinet

import android.app.Application
import com.welrario.cache.DeviceInfo
import com.welrario.cache.MetaXMMCache
import com.welrario.usage.getTotalMemory

class MyApplication : Application() {

    companion object {
        lateinit var instance: MyApplication
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        DeviceInfo.totalMemory = getTotalMemory(this)
        MetaXMMCache.loadData(this)
    }
}
