/*
 * Builds a white-on-dark text hint that sits hidden at the bottom centre of the given FrameLayout.
 * The hint is added as soon as the manager is created, so there is no separate attach step.
 * showView reveals it and hides it again five seconds later.
 */
package com.welrario.openinet.control.mouse

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.welrario.shortx.web.g.R

/**
 * The guide that tells, once a day, that a long press of OK turns the page.
 */
class LeadTurnPageViewManager(val contentView: FrameLayout) {

    val guideView = TextView(contentView.context).apply {
        setText(R.string.lead_turn_page)
        setTextColor(Color.WHITE)
        setBackgroundColor(0xCC000000.toInt())
        setPadding(40, 24, 40, 24)
        textSize = 20f
        visibility = View.GONE
    }

    init {
        contentView.addView(guideView, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
            Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL))
    }

    fun showView() {
        guideView.visibility = View.VISIBLE
        // The hide is posted on the guide's own queue 5000 ms after each show, so repeated calls
        // queue one hide per call.
        guideView.postDelayed({ guideView.visibility = View.GONE }, 5000)
    }
}
