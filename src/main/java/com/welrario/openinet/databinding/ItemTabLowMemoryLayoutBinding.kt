package com.welrario.openinet.databinding

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.databinding.ViewDataBinding
import com.welrario.openinet.store.entity.WebTab
import com.welrario.shortx.web.g.R

/**
 * The binding of item_tab_low_memory_layout: the one tab of a low-memory device shows its title.
 */
class ItemTabLowMemoryLayoutBinding(root: View) : ViewDataBinding(root) {
    /**
     * The layout must have tvTitle; a missing id throws here.
     */
    val tvTitle: AppCompatTextView = root.findViewById(R.id.tvTitle)

    var item: WebTab? = null

    /**
     * Nothing shows until this runs after item is set. A null item or title clears the text.
     */
    override fun executePendingBindings() {
        tvTitle.text = item?.title?.get()
    }
}
