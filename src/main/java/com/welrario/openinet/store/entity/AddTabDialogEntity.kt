/*
 * Pairs a list of WebTab items with a focus index and gives value equality over both.
 */
package com.welrario.openinet.store.entity

class AddTabDialogEntity {
    /**
     * Must be assigned before equals, hashCode or toString run, since reading an unset lateinit
     * property throws.
     */
    lateinit var webTab: ArrayList<WebTab>
    var focusIndex = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AddTabDialogEntity) return false

        if (webTab != other.webTab) return false
        if (focusIndex != other.focusIndex) return false

        return true
    }

    override fun hashCode(): Int {
        var result = webTab.hashCode()
        result = 31 * result + focusIndex.hashCode()
        return result
    }

    override fun toString(): String {
        return "AddTabDialogEntity(webTab=$webTab, focusIndex=$focusIndex)"
    }


}
