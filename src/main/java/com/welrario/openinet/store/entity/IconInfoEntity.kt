/*
 * Ties a RecyclerView, a position in it and a list of ToolbarIconEntity items together, with
 * equality over all three.
 */
package com.welrario.openinet.store.entity

import androidx.recyclerview.widget.RecyclerView

class IconInfoEntity(val rv: RecyclerView, val position: Int, val arrayList: ArrayList<ToolbarIconEntity>) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is IconInfoEntity) return false

        if (rv != other.rv) return false
        if (position != other.position) return false
        // List equality compares ToolbarIconEntity elements in order through their own equals, so
        // lists with the same ids and nesting match.
        if (arrayList != other.arrayList) return false

        return true
    }

    override fun hashCode(): Int {
        var result = rv.hashCode()
        result = 31 * result + position.hashCode()
        result = 31 * result + arrayList.hashCode()
        return result
    }

    override fun toString(): String {
        return "IconInfoEntity(rv=$rv, position=$position, arrayList=$arrayList)"
    }


}
