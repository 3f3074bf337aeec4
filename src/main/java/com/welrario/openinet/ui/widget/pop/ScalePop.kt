/*
 * Shows a popup for changing the web page zoom with a seek bar, two step buttons and the mouse
 * wheel. The seek bar's progress is an index into MySeekBar.scaleArrayInt. Each progress change
 * applies that array value to the current web view with setInitialScale and stores the index in
 * the shared WebViewHelper.scale. The buttons and the wheel move the index by one through
 * scaleWeb. showPop syncs the bar with the stored index before showing. On dismiss, the popup
 * reports the zoom value, restores toolbar focus and saves the index for the page URL on the IO
 * dispatcher.
 */
package com.welrario.openinet.ui.widget.pop

import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.PopupWindow
import android.widget.SeekBar
import androidx.lifecycle.lifecycleScope
import com.welrario.openinet.store.entity.WebScaleEntity
import com.welrario.openinet.ui.helper.PopHelper
import com.welrario.openinet.ui.helper.ViewHelper
import com.welrario.openinet.ui.helper.web.WebViewHelper
import com.welrario.openinet.ui.main.MainActivity
import com.welrario.openinet.ui.widget.MySeekBar
import com.welrario.openinet.util.ENTRY_TYPE_TOOLBAR
import com.welrario.openinet.util.Logger
import com.welrario.shortx.web.g.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ScalePop(var mainActivity: MainActivity) : PopupWindow() {
    val TAG = "ScalePop"
    var entryType: Int = ENTRY_TYPE_TOOLBAR

    init {
        PopHelper.initPop(this)
        contentView = LayoutInflater.from(mainActivity).inflate(R.layout.pop_scale_layout, null)
        // A view inflated without a parent has no layout params, so they are set here to fill the
        // popup.
        contentView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        contentView.findViewById<View>(R.id.topView).setOnClickListener {
            dismiss()
        }
        // initPop looks up the seek bar inside contentView, so it has to run after the inflation
        // above.
        initPop()

        this@ScalePop.setOnDismissListener {
            mainActivity.run {
                val url = currentUrl()
                if (url != null) {
                    // The event carries the zoom value from the array at the stored index, not the
                    // index itself.
                    tracker?.sendLimitVarDuidEvent(null, "ToolbarEvent_ScaleChange", MySeekBar.scaleArrayInt[WebViewHelper.scale].toString(), url)
                }

                binding.toolbar.showToolBar(false)
                binding.toolbar.scaleIconRequestFocus()
                currentFragment.webView?.url?.let { url ->
                    lifecycleScope.launch(Dispatchers.IO) {
                        // At index 5 the URL's saved entry is deleted instead of stored, so that
                        // page has no saved zoom afterwards. Any other index is added for that
                        // URL.
                        if(WebViewHelper.scale!=5) {
                            val webScaleBean = WebScaleEntity(null, url, WebViewHelper.scale)
                            mainActivity.webScaleRepository.add(webScaleBean)
                        }else{
                            mainActivity.webScaleRepository.delete(url)
                        }
                        Logger.d(TAG,"add scale "+ "url" + url+"---------scale:"+WebViewHelper.scale)
                    }
                }
            }
        }

        val btnIncrease = contentView.findViewById<Button>(R.id.btnIncrease)
        val btnReduce = contentView.findViewById<Button>(R.id.btnReduce)
        val seekBar = contentView.findViewById< MySeekBar>(R.id.seekBar)

        ViewHelper.addHoverListener(btnIncrease,{ btnIncrease.requestFocus()},{})
        ViewHelper.addHoverListener(btnReduce,{ btnReduce.requestFocus()},{})

        // Focus starts on the increase button, so key input works as soon as the popup opens.
        btnIncrease.requestFocus()

        // Mouse wheel changes the zoom level
        contentView.setOnGenericMotionListener { _, event ->
            if (event.action == MotionEvent.ACTION_SCROLL) {
               val axisV = event.getAxisValue(MotionEvent.AXIS_VSCROLL)
                scaleWeb(btnReduce, btnIncrease, seekBar, axisV > 0)

            }
            // Returning false leaves the event unhandled after the zoom step.
            false
        }
        val listener = View.OnClickListener { view ->
            view?.let { v ->
                when (v.id) {
                    R.id.btnIncrease -> scaleWeb(btnReduce,btnIncrease, seekBar, true)
                    R.id.btnReduce -> scaleWeb(btnReduce, btnIncrease,seekBar, false)
                }
            }
        }
        btnIncrease.setOnClickListener(listener)
        btnReduce.setOnClickListener(listener)
    }

    private fun scaleWeb(
        btnReduce: Button,
        btnIncrease: Button,
        seekBar: MySeekBar,
        isIncrease: Boolean
    ) {
        if (isIncrease) {
            btnReduce.clearFocus()
            btnIncrease.requestFocus()

            // The bounds are checked against WebViewHelper.scale, which the progress listener
            // keeps equal to the progress. With an array of 10 values, the index stops at 9 and
            // goes no lower than 0. Each step fires onProgressChanged.
            if (WebViewHelper.scale < MySeekBar.scaleArrayInt.size - 1) {
                seekBar.progress = seekBar.progress + 1
            }
        } else {
            btnIncrease.clearFocus()
            btnReduce.requestFocus()

            if (WebViewHelper.scale > 0) {
                seekBar.progress = seekBar.progress - 1
            }
        }
    }

    fun initPop() {
        val seekBar = contentView.findViewById<MySeekBar>(R.id.seekBar)
        // This range keeps every progress value a valid index into scaleArrayInt.
        seekBar.max = MySeekBar.scaleArrayInt.size - 1
        seekBar.progress = WebViewHelper.scale
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // This fires for both user drags and progress set in code. In either case i is used
            // directly as the array index.
            override fun onProgressChanged(seekBar: SeekBar, i: Int, b: Boolean) {
                val scale = MySeekBar.scaleArrayInt[i]
                Logger.d(TAG,"progress:"+i+"----ViewHelper.scale:"+WebViewHelper.scale+"-----scale:"+scale)
                val webView = mainActivity.currentWebView()
                webView?.setInitialScale(scale)
                WebViewHelper.scale = i
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
    }

    fun setSeekBarProgress() {
        val seekBar = contentView.findViewById<SeekBar>(R.id.seekBar)
        // Setting the progress triggers onProgressChanged, which reapplies the stored index to the
        // current web view.
        if (WebViewHelper.scale!=seekBar.progress) {
            seekBar.progress = WebViewHelper.scale
            Logger.d("scale","progress:"+seekBar.progress)
        }
    }
    fun showPop(entryType: Int) {
        this.entryType = entryType
        setSeekBarProgress()
        showAtLocation(mainActivity.window.decorView, Gravity.BOTTOM, -1, -1)

        mainActivity.run {
            // The activity stays in pop mode with the mouse hidden while the popup is shown.
            controlModeManager.setPopMode(true)
            controlModeManager.hideMouse()
        }
    }
}
