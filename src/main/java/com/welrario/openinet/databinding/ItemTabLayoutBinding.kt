package com.welrario.openinet.databinding

import android.view.View
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import com.welrario.openinet.store.entity.WebTab
import com.welrario.shortx.web.g.R

/**
 * The binding of item_tab_layout: a tab of the tab manager shows its page's title and url.
 */
class ItemTabLayoutBinding(root: View) : ViewDataBinding(root) {
    /**
     * The layout must have tvTitle and tvUrl; a missing id throws here.
     */
    val tvTitle: TextView = root.findViewById(R.id.tvTitle)
    val tvUrl: TextView = root.findViewById(R.id.tvUrl)

    var item: WebTab? = null

    /**
     * Setting item alone changes nothing on screen until this runs. A null item or field clears
     * the text.
     */
    override fun executePendingBindings() {
        tvTitle.text = item?.title?.get()
        tvUrl.text = item?.url?.get()
    }
}
