/*
 * Shows the open tabs in a horizontal RecyclerView through AddTabAdapter. newDialog stores the tab
 * list, a focus index and the tab limit on a fresh dialog before it is shown. Each adapter click
 * is forwarded to the callback given by setClickItem, whose returned index goes back to the
 * adapter, and the dialog closes after any click but a delete.
 */
package com.welrario.openinet.ui.widget.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welrario.openinet.store.entity.AddTabDialogEntity
import com.welrario.openinet.store.entity.WebTab
import com.welrario.shortx.web.g.R

/**
 * The tab manager: the open tabs in a row, each with its delete button, and a cell that opens a
 * new tab while there is room. Picking a tab or the new-tab cell closes it.
 */
class AddTabDialog : DialogFragment() {

    val entity = AddTabDialogEntity()
    /**
     * Stays 6 unless newDialog sets it.
     */
    var maxCount = 6
    private var clickItem: ((Int, Int) -> Int)? = null

    companion object {
        fun newDialog(webTabs: ArrayList<WebTab>, currentIndex: Int, maxCount: Int): AddTabDialog {
            return AddTabDialog().apply {
                entity.webTab = webTabs
                // Doubled from the tab index: current tab 2 gives focus index 4.
                entity.focusIndex = currentIndex * 2
                this.maxCount = maxCount
            }
        }

        /**
         * Finds the dialog by the "addTab" tag; does nothing if none is shown under that tag or it
         * is another type.
         */
        fun dismissDialog(activity: FragmentActivity) {
            (activity.supportFragmentManager.findFragmentByTag("addTab") as? AddTabDialog)?.dismissAllowingStateLoss()
        }
    }

    fun setClickItem(clickItem: (Int, Int) -> Int) {
        this.clickItem = clickItem
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_add_tab, container, false)
        val tabList = view.findViewById<RecyclerView>(R.id.tabList)
        tabList.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        tabList.adapter = AddTabAdapter(requireContext(), entity.webTab, entity.focusIndex, maxCount).also { adapter ->
            adapter.clickItem = { type, position ->
                val index = clickItem?.invoke(type, position) ?: 0
                if (type != AddTabAdapter.TYPE_DELETE) {
                    dismissAllowingStateLoss()
                }
                index
            }
        }
        return view
    }
}
