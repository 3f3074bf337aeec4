/*
 * Holds direct references to the views of the main activity's layout so other code can reach them
 * without repeated lookups. initViewBinding fills every field through findViewById and has to run
 * once the activity's layout is in place, before any field is read. Reading a lateinit field
 * earlier throws UninitializedPropertyAccessException.
 */
package com.welrario.openinet.ui.main

import android.annotation.SuppressLint
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.quanebex.ad.videoplayer.AdVideoPlayer
import com.welrario.openinet.ui.widget.WaterMarkView
import com.welrario.openinet.ui.widget.pop.Toolbar
import com.welrario.shortx.web.g.R

class MainAtyBinding {

    /**
     * Every field is lateinit, so none holds a value until initViewBinding has run.
     */
    lateinit var contentFrameLayout: FrameLayout
    lateinit var content: FrameLayout
    lateinit var player_view_mma: AdVideoPlayer

    lateinit var turnPageIcon: ImageView
    // view home loading
    lateinit var brandLoading: LottieAnimationView
    lateinit var brandLogo: RelativeLayout

    lateinit var splashLayout: RelativeLayout
    lateinit var loadingImage: LottieAnimationView


    lateinit var noAccessView: LinearLayout
    lateinit var backToHome: AppCompatButton
    lateinit var networkDisconnectView: LinearLayout

   // -- water mark
    lateinit var waterMark: WaterMarkView
    //-- view toolbar
    lateinit var toolbar: Toolbar
    lateinit var homeRv: RecyclerView
    lateinit var rv1: RecyclerView
    lateinit var rv2: RecyclerView

    lateinit var homeToolbar: RelativeLayout
    lateinit var normalToolbar: RelativeLayout
    lateinit var closeApp: AppCompatButton
    lateinit var normalClose: AppCompatButton

    lateinit var etSearch: AppCompatTextView

    /**
     * The lint suppression covers lookups that reuse ids in different containers, such as the
     * lookups done inside the toolbar below.
     */
    @SuppressLint("CutPasteId")
    fun initViewBinding(aty: MainActivity) {
        // Top-level views are searched across the whole activity hierarchy.
        contentFrameLayout = aty.findViewById(R.id.contentFrameLayout)
        content = aty.findViewById(R.id.content)
        player_view_mma = aty.findViewById(R.id.player_view_mma)

        turnPageIcon = aty.findViewById(R.id.turnPageIcon)

        brandLoading = aty.findViewById(R.id.brandLoading)
        brandLogo = aty.findViewById(R.id.brandLogo)

        splashLayout = aty.findViewById(R.id.splashLayout)
        loadingImage = aty.findViewById(R.id.loadingImage)

        noAccessView = aty.findViewById(R.id.noAccessView)
        backToHome = aty.findViewById(R.id.backToHome)
        networkDisconnectView = aty.findViewById(R.id.networkDisconnectView)

        waterMark = aty.findViewById(R.id.water_mark)

        // The toolbar has to be assigned before the following lookups, because they search only
        // inside its subtree.
        toolbar = aty.findViewById(R.id.toolbar)

        // The ids homeRV, rv1, rv2, homeToolbar, normalToolbar, closeApp and normalClose are
        // resolved under the toolbar only, so a matching id elsewhere in the activity is not
        // picked up.
        homeRv = toolbar.findViewById(R.id.homeRV)
        rv1 = toolbar.findViewById(R.id.rv1)
        rv2 = toolbar.findViewById(R.id.rv2)

        homeToolbar = toolbar.findViewById(R.id.homeToolbar)
        normalToolbar = toolbar.findViewById(R.id.normalToolbar)
        closeApp = toolbar.findViewById(R.id.closeApp)
        normalClose = toolbar.findViewById(R.id.normalClose)

        // etSearch is looked up from the activity root rather than the toolbar, so it is found
        // wherever it sits in the layout.
        etSearch = aty.findViewById(R.id.etSearch)
    }


}
