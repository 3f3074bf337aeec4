package com.welrario.openinet.ui.main

import android.widget.FrameLayout
import com.welrario.openinet.MyApplication
import com.welrario.shortx.web.g.R
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun startsAndShowsTheMainLayout() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertSame(activity.application, MyApplication.instance)
        assertNotNull(activity.findViewById<FrameLayout>(R.id.contentFrameLayout))
        assertNotNull(activity.findViewById<FrameLayout>(R.id.content))
    }
}
