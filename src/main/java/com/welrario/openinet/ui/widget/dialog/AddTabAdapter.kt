/*
 * Adapter for a row of browser tabs. On ordinary devices, each tab sits at an even position with
 * its delete button at the next odd position, and an add-tab cell ends the row until maxCount tabs
 * exist; low-memory devices get one tab cell only. onBindViewHolder fills tab cells from
 * webTabs[position / 2] and shows only the delete button beside currentIndex. It also installs
 * focus, key and click handlers that pass D-pad keys and clicks to the caller's listeners. After a
 * delete click, updateFocus stores the returned tab index as an adapter position and rebinds every
 * cell.
 */
package com.welrario.openinet.ui.widget.dialog

import android.content.Context
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.welrario.cache.DeviceInfo
import com.welrario.openinet.databinding.ItemTabLayoutBinding
import com.welrario.openinet.databinding.ItemTabLowMemoryLayoutBinding
import com.welrario.openinet.store.entity.WebTab
import com.welrario.openinet.ui.helper.ViewHelper
import com.welrario.openinet.util.incognitoMode
import com.welrario.shortx.web.g.R

/**
 * currentIndex is an adapter position, not a tab index: tab n is at 2n, so it is always even when
 * set through updateFocus.
 */
class AddTabAdapter(
    var context: Context,
    var webTabs: ArrayList<WebTab>,
    var currentIndex: Int,
    var maxCount: Int
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val TAG = "AddTabAdapter"
    /**
     * Called with a view type and an adapter position. Its return value is used only after a
     * delete, as the tab index to focus next. The value 4 is passed instead of TYPE_DELETE when
     * the only tab is deleted.
     */
    var clickItem: ((Int, Int) -> Int)? = null
    var keyEventListener: KeyEventListener? = null
    var deleteKeyEventListener: DeleteKeyEventListener? = null
    private var myOnFocusChangeListener: MyOnFocusChangeListener? = null

/**
 * Indexed by tab index (position / 2), so each tab slot has its own colour; incognitoModeBgs is
 * indexed the same way.
 */
val bgColors =
    arrayOf(R.color.color_ec407a,R.color.color_59adea,R.color.color_fd9827,R.color.color_3d5b96,R.color.color_48c06f,R.color.color_7e57c2)
    val incognitoModeBgs = arrayOf(R.drawable.shape_incognito_tab_bg_0,R.drawable.shape_incognito_tab_bg_1,R.drawable.shape_incognito_tab_bg_2,R.drawable.shape_incognito_tab_bg_3,R.drawable.shape_incognito_tab_bg_4,R.drawable.shape_incognito_tab_bg_5)


    /**
     * View type ids returned by getItemViewType and passed as the first argument of clickItem.
     */
    companion object{
        val TYPE_DELETE = 10
        val TYPE_TAB = 11
        val TYPE_ADD_TAB = 12
    }
    /**
     * notifyDataSetChanged rebinds every cell, which re-runs requestFocus for the new currentIndex
     * and moves the visible delete button beside it.
     */
    fun updateFocus(currentIndex: Int,webTabs: ArrayList<WebTab>) {
        this.webTabs=webTabs
        this.currentIndex = currentIndex
        notifyDataSetChanged()


    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)
        if (viewType == TYPE_TAB) {
            // A tab cell's layout depends on DeviceInfo.isLowMemoryEquipment(), and
            // onBindViewHolder casts the holder on the same check, so both must give the same
            // answer.
            if (DeviceInfo.isLowMemoryEquipment()){
                val binding=DataBindingUtil.inflate<ItemTabLowMemoryLayoutBinding>(inflater, R.layout.item_tab_low_memory_layout,parent,false)
                return LowMemoryViewHolder(binding)
            }else{
                val binding=DataBindingUtil.inflate<ItemTabLayoutBinding>(inflater, R.layout.item_tab_layout,parent,false)
                return ImageViewHolder(binding)
            }
        }  else if(viewType == TYPE_DELETE) {
            val view = inflater.inflate(R.layout.item_delete_layout, parent, false)
            return ButtonViewHolder(view)
        }else{
            val view = inflater.inflate(R.layout.item_add_tab_layout, parent, false)
            return AddTagViewHolder(view)
        }

    }

    /**
     * Example with maxCount 6 and 3 tabs: 1 + 3 * 2 = 7 cells, with tabs at 0, 2, 4, delete
     * buttons at 1, 3, 5 and the add cell at 6. With 6 tabs the count is 12 and there is no add
     * cell.
     */
    override fun getItemCount(): Int {
        //如果机器标记为low memory 那么直接显示一个tab
        return  if (DeviceInfo.isLowMemoryEquipment()){
            1
        }else{
            if (webTabs.size < maxCount) {
                1 + (webTabs.size * 2)
            } else {
                maxCount * 2
            }
        }

    }
    class  ImageViewHolder(val binding:ItemTabLayoutBinding):RecyclerView.ViewHolder(binding.root){

    }
    class  ButtonViewHolder(itemView:View):RecyclerView.ViewHolder(itemView){

    }
    class AddTagViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    class LowMemoryViewHolder(val binding:ItemTabLowMemoryLayoutBinding):RecyclerView.ViewHolder(binding.root)


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        /**
         * The position is taken once at bind time, and every listener below closes over this value
         * rather than reading it again when it fires.
         */
        val realPosition = holder.adapterPosition
        val itemView = holder.itemView
        /**
         * The key listener is replaced on each focus change, chosen by the cell's view type, so a
         * cell gets D-pad handling only after it has been focused once.
         */
        itemView.setOnFocusChangeListener { view, hasFocus ->
            val itemViewType = getItemViewType(realPosition)
            if (itemViewType == TYPE_DELETE) {
                view.setOnKeyListener(object : View.OnKeyListener {
                    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
                        // Up events are never consumed, so only the down event of a key press
                        // triggers an action.
                        if (event.action == KeyEvent.ACTION_UP) {
                            return false
                        }
                        if (KeyEvent.ACTION_DOWN == event.action) {
                            if (KeyEvent.KEYCODE_DPAD_LEFT == keyCode) {
                                // Left and right on a delete button are reported with its position
                                // and consumed; other keys pass on to default focus search.
                                deleteKeyEventListener?.deleteBtnLeft(realPosition)

                                return true

                            } else if (KeyEvent.KEYCODE_DPAD_RIGHT == keyCode) {
                                deleteKeyEventListener?.deleteBtnRight(realPosition)
                                return true
                            }
                        }
                        return false
                    }
                })
                val deleteView = itemView.findViewById<ImageView>(R.id.delete)
                //焦点缩放
                ViewHelper.zoomByFocus(hasFocus,view,1.1f)
                if (hasFocus) {
                    //加载焦点时的样式资源
                   if (deleteView!=null){
                       deleteView.background= itemView.context.resources.getDrawable(R.drawable.bg_2b79f7_7629fc_angl_0, null)
                   }


                } else {
                    //加载未焦点时的样式资源
                    if (deleteView!=null){
                        deleteView.setBackgroundColor(itemView.context.resources.getColor(R.color.color_575b73,null))
                    }


                }
            } else if (itemViewType == TYPE_ADD_TAB) {
                view.setOnKeyListener { v, keyCode, event ->
                    if (event.action == KeyEvent.ACTION_UP) {
                        false
                    } else {
                        if (keyEventListener != null) {

                            // On the add cell, only right is handled, and only when
                            // keyEventListener is set.
                            if (KeyEvent.KEYCODE_DPAD_RIGHT == keyCode) {
                                keyEventListener!!.addTabRight()
                                return@setOnKeyListener true

                            } else {
                                return@setOnKeyListener false
                            }


                        } else {
                            return@setOnKeyListener false
                        }

                    }

                }

            } else if (itemViewType == TYPE_TAB) {
                view.setOnKeyListener(object : View.OnKeyListener {
                    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
                        if (event.action == KeyEvent.ACTION_UP) {
                            return false
                        }
                        if (null != keyEventListener) {

                            // Left on the tab at position 0 and right on the cell at position 10
                            // are handed to keyEventListener and consumed; every other key falls
                            // through.
                            if (realPosition == 0 && KeyEvent.KEYCODE_DPAD_LEFT == keyCode) {
                                keyEventListener!!.firstTabLeft()
                                return true

                            } else if (realPosition == 10 && KeyEvent.KEYCODE_DPAD_RIGHT == keyCode) {
                                keyEventListener!!.addTabRight()
                                return true
                            }
                        }
                        return false
                    }
                })
                // On low-memory devices focus changes the title's background instead of scaling
                // the cell.
                if (DeviceInfo.isLowMemoryEquipment()){
                   if (hasFocus){
                       itemView.findViewById<AppCompatTextView>(R.id.tvTitle).background = ContextCompat.getDrawable(itemView.context, R.drawable.low_memory_item_focus_round_r25)
                   }else{
                       itemView.findViewById<AppCompatTextView>(R.id.tvTitle).background = ContextCompat.getDrawable(itemView.context, R.drawable.low_memory_item_un_focus_round_r25)
                   }
                }else{
                    ViewHelper.zoomByFocus(hasFocus,view)
                }
            }
            // Runs after the per-type handling, for every view type.
            myOnFocusChangeListener?.onFocusChange(realPosition,hasFocus,view)
        }

        val itemViewType = getItemViewType(realPosition)
        if (itemViewType == TYPE_TAB) {
           if (DeviceInfo.isLowMemoryEquipment()){
              val lowMemoryHolder= holder as LowMemoryViewHolder
               // On low-memory devices the only position is 0, so this always shows webTabs[0].
               lowMemoryHolder.binding.item=webTabs[realPosition / 2]
               lowMemoryHolder.binding.executePendingBindings()
               // Focus moves here only when this cell's position equals currentIndex.
               if (currentIndex == realPosition) {
                   itemView.requestFocus()
               }
              // The title always starts with the unfocused background; the focus listener swaps it
              // when focus arrives.
              itemView.findViewById<AppCompatTextView>(R.id.tvTitle).background = ContextCompat.getDrawable(itemView.context, R.drawable.low_memory_item_un_focus_round_r25)

               if (incognitoMode.get()) {
                  itemView.findViewById<AppCompatTextView>(R.id.tabHead).background = ContextCompat.getDrawable(itemView.context, R.drawable.shape_incognito_tab_bg_0)
               } else {
                   itemView.findViewById<AppCompatTextView>(R.id.tabHead).setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.color_ec407a))
               }

           }else{
               val imageHolder=holder as ImageViewHolder
               imageHolder.binding.item=webTabs[realPosition / 2]
               imageHolder.binding.executePendingBindings()
               if (currentIndex == realPosition) {
                   itemView.requestFocus()
               }
               // In incognito mode, a drawable per tab slot replaces the plain colour.
               if (incognitoMode.get()) {
                   itemView.findViewById<RelativeLayout>(R.id.itemView).setBackground(
                       ContextCompat.getDrawable(
                           itemView.context, incognitoModeBgs[realPosition / 2]
                       )
                   )
               } else {
                   itemView.findViewById<RelativeLayout>(R.id.itemView).setBackgroundColor(
                       ContextCompat.getColor(
                           itemView.context, bgColors[realPosition / 2]
                       )
                   )
               }
           }

        }  else if (itemViewType == TYPE_DELETE) {
            val deleteView = itemView.findViewById<View>(R.id.delete)
            // Example: with currentIndex 2, only the delete button at position 3 is visible, and
            // every other delete cell is GONE.
            if (currentIndex + 1 == realPosition) {
                deleteView.visibility = View.VISIBLE
            } else {
                deleteView.visibility = View.GONE
            }
        }

        itemView.setOnClickListener { v ->
            val itemViewType = getItemViewType(realPosition)
            if (itemViewType == TYPE_TAB) {
                if (clickItem != null) {
                    clickItem!!.invoke( TYPE_TAB, realPosition)
                }
            }else if (itemViewType == TYPE_ADD_TAB) {
                if (clickItem != null) {
                    clickItem!!.invoke(TYPE_ADD_TAB, realPosition)
                }
            } else if (itemViewType == TYPE_DELETE) {
                // Deleting the last remaining tab sends 4 and rebinds without moving focus.
                if (webTabs.size == 1  ) {
                    if (clickItem != null) {
                        clickItem!!.invoke(4, realPosition)
                    }
                    notifyDataSetChanged()
                } else {
                    // clickItem returns the tab index to focus next; times 2 gives its adapter
                    // position, and a missing listener or null result falls back to the first tab.
                    val clickIndex =
                        clickItem?.invoke(TYPE_DELETE, realPosition)
                    updateFocus((clickIndex ?: 0) * 2, webTabs)
                }

            }
        }
    }

    /**
     * At full size (maxCount * 2 cells) even positions are tabs and odd ones are delete buttons.
     * Otherwise the last, even position is the add cell. Example with 7 cells: 6 gives
     * TYPE_ADD_TAB, 5 gives TYPE_DELETE, 4 gives TYPE_TAB.
     */
    override fun getItemViewType(position: Int): Int {
        return if (DeviceInfo.isLowMemoryEquipment()){
            TYPE_TAB
        } else{
            if (itemCount == maxCount * 2) {
                if (position % 2 == 0 && position < itemCount - 1) {
                    TYPE_TAB
                } else {
                    TYPE_DELETE
                }
            } else {
                if (position % 2 == 0 && position < itemCount - 1) {
                    TYPE_TAB
                } else if (position == itemCount - 1) {
                    TYPE_ADD_TAB
                } else {
                    TYPE_DELETE
                }
            }
        }
    }

    /**
     * Set to null to stop the focus callbacks made at the end of each cell's focus handler.
     */
    fun setMyOnFocusChangeListener(listener: MyOnFocusChangeListener?) {
        myOnFocusChangeListener = listener
    }

    /**
     * Called when D-pad navigation reaches an edge of the row: left from the first tab, or right
     * from the add cell or the tab at position 10.
     */
    interface KeyEventListener {
        fun firstTabLeft()
        fun addTabRight()
    }
    /**
     * Receives the adapter position of the delete button that got left or right.
     */
    interface DeleteKeyEventListener{
        fun deleteBtnLeft(position:Int)
        fun deleteBtnRight(position:Int)
    }

    /**
     * Receives every focus change of any cell, with the position captured at bind time.
     */
    interface MyOnFocusChangeListener {
        fun onFocusChange(position: Int, hasFocus: Boolean, view: View)
    }


}
