package com.welrario.openinet.ui.main

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.welrario.cache.MetaXMMCache
import com.welrario.shortx.web.g.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

/**
 * The program's start: sets the main layout and joins the app's parts.
 */
class MainActivity : FragmentActivity(), CoroutineScope by MainScope() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
    }

    override fun onStop() {
        super.onStop()
        MetaXMMCache.saveData(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        cancel()
    }
}
