/*
 * Bundles back/forward availability, history and toolbar flags with three integer modes, and gives
 * value equality over all seven. Nothing is nullable, so equals and hashCode need no null
 * handling.
 */
package com.welrario.openinet.store.entity

class DeepLinkControlEntity(
    var canBack: Boolean,
    var canForward: Boolean,
    var inHistory: Boolean,

    var canShowToolbar: Boolean,
    var controlMode: Int,
    var mouseType: Int,
    var loadingType: Int
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DeepLinkControlEntity) return false

        if (canBack != other.canBack) return false
        if (canForward != other.canForward) return false
        if (inHistory != other.inHistory) return false
        if (canShowToolbar != other.canShowToolbar) return false
        if (controlMode != other.controlMode) return false
        if (mouseType != other.mouseType) return false
        if (loadingType != other.loadingType) return false

        return true
    }

    /**
     * Folds fields left to right as result = 31 * result + next; for example canBack true and
     * canForward false gives 31 * 1 + 0 = 31 after two steps. Int overflow on later steps wraps
     * silently, and equal objects still hash alike.
     */
    override fun hashCode(): Int {
        // booleans hash as 1 / 0
        var result = if (canBack) 1 else 0
        result = 31 * result + (if (canForward) 1 else 0)
        result = 31 * result + (if (inHistory) 1 else 0)
        result = 31 * result + (if (canShowToolbar) 1 else 0)
        result = 31 * result + controlMode.hashCode()
        result = 31 * result + mouseType.hashCode()
        result = 31 * result + loadingType.hashCode()
        return result
    }

    override fun toString(): String {
        return "DeepLinkControlEntity(canBack=$canBack, canForward=$canForward, inHistory=$inHistory, canShowToolbar=$canShowToolbar, controlMode=$controlMode, mouseType=$mouseType, loadingType=$loadingType)"
    }


}
