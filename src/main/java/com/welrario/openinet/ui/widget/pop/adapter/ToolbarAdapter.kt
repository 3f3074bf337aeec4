/*
 * Shows a list of ToolbarIconEntity items as RecyclerView rows inflated from one layout resource.
 * Each row's setup goes to ToolbarHelper.initAdapter together with the key listener, and focus
 * changes are passed on with the row position. Both listeners are set from outside the adapter.
 */
package com.welrario.openinet.ui.widget.pop.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView.Adapter
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.welrario.openinet.store.entity.ToolbarIconEntity
import com.welrario.openinet.ui.helper.ToolbarHelper
import com.welrario.openinet.ui.main.MainActivity

class ToolbarAdapter(var mainActivity: MainActivity,
                     var arrayList: ArrayList<ToolbarIconEntity>,
                     var layoutRes: Int): Adapter<ViewHolder>() {

    interface KeyEventListener {
        fun firstIconLeft()
        fun addIconRight()
    }

    @JvmField
    var keyEventListener: KeyEventListener? = null
    val TAG = "ToolbarAdapter"
    var inflater = LayoutInflater.from(mainActivity)
    @JvmField
    var myOnFocusChangeListener: MyOnFocusChangeListener? = null

    fun setKeyEventListener(listener: KeyEventListener) {
        keyEventListener = listener
    }

    fun setMyOnFocusChangeListener(myOnFocusChangeListener: MyOnFocusChangeListener) {
        this.myOnFocusChangeListener = myOnFocusChangeListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView adds the view itself, and parent still
        // supplies the layout params.
        val view = inflater.inflate(layoutRes, parent, false)
        return MyHolder(view)
    }

    override fun getItemCount(): Int {
        return arrayList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The key listener is passed as it stands at bind time, so it must be set before rows are
        // bound. The focus listener below is instead read at each focus change.
        ToolbarHelper.initAdapter(mainActivity.binding.toolbar, holder, arrayList, position, keyEventListener)

        // Reports the position captured when this row was bound.
        holder.itemView.setOnFocusChangeListener { view, hasFocus ->
            myOnFocusChangeListener?.onFocusChange(position, hasFocus, view)
        }
    }

    class MyHolder(itemView: View) : ViewHolder(itemView)

    public interface MyOnFocusChangeListener {
        fun onFocusChange(position: Int, hasFocus: Boolean, view: View)
    }
}
