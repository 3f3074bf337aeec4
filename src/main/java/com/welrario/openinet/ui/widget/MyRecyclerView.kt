/*
 * A RecyclerView that remembers the child that last requested focus, along with that child's
 * adapter position. When the list itself gains or loses focus, it reports that child and position
 * to a listener. requestChildFocus keeps the selection up to date, and onFocusChanged reads it.
 */
package com.welrario.openinet.ui.widget

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class MyRecyclerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    private var mItemStateListener: OnItemStateListener? = null
    var mSelectedItem: View? = null
    private var mSelectedPosition: Int = 0

    fun setOnItemStateListener(listener: OnItemStateListener) {
        this.mItemStateListener = listener
    }

    override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
        mItemStateListener?.let {
            if (mSelectedItem == null) {
                // With no remembered child, the adapter position is turned into a child index. For
                // example, position 7 with first visible 5 gives child 2. Without a layout
                // manager, first visible is -1, so the index is position + 1.
                mSelectedItem = getChildAt(mSelectedPosition - getFirstVisiblePosition())
            }
            it.onItemViewFocusChanged(gainFocus, mSelectedItem, mSelectedPosition)
        }
    }

    override fun requestChildFocus(child: View?, focused: View?) {
        super.requestChildFocus(child, focused)
        // The item that takes focus becomes the selected one the listener hears of.
        mSelectedItem = child
        // A null child resets the position to 0; a detached child can give NO_POSITION (-1).
        mSelectedPosition = child?.let { getChildAdapterPosition(it) } ?: 0
    }

    /**
     * The layout manager must be a LinearLayoutManager for this cast; with none set, -1 is
     * returned.
     */
    private fun getFirstVisiblePosition(): Int =layoutManager?.let {
            (it as LinearLayoutManager).findFirstVisibleItemPosition()
        } ?: kotlin.run {
            -1
        }


    interface OnItemStateListener {
        fun onItemViewFocusChanged(gainFocus: Boolean, itemView: View?, position: Int)
    }
}
