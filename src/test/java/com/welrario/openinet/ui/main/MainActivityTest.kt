package com.welrario.openinet.ui.main

import android.widget.FrameLayout
import com.welrario.openinet.MyApplication
import com.welrario.shortx.web.g.R
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import com.welrario.openinet.store.finishStarted
import com.welrario.openinet.store.startMainActivity
import org.junit.After
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @After
    fun end() = finishStarted()

    @Test
    fun startsAndShowsTheMainLayout() {
        val activity = startMainActivity().get()
        assertSame(activity.application, MyApplication.instance)
        assertNotNull(activity.findViewById<FrameLayout>(R.id.contentFrameLayout))
        assertNotNull(activity.findViewById<FrameLayout>(R.id.content))
    }
}
