/*
 * Describes one toolbar icon's state: an id, a name, an optional background, enable, collected and
 * loading flags, positions for the home and normal toolbars, the isArray1 flag and a loading
 * status. equals and hashCode cover all ten fields, and every field is a var, so an instance must
 * not be changed while it sits in a hash-based collection.
 */
package com.welrario.openinet.store.entity

class ToolbarIconMappingEntity(
    var id: Int, var name: String, var background: Int?,
    var isEnable: Boolean, var isCollected: Boolean, var isLoading: Boolean, var homePosition: Int, var normalPosition: Int,
    var isArray1: Boolean, var loadingStatus: Int,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ToolbarIconMappingEntity) return false

        if (id != other.id) return false
        if (name != other.name) return false
        if (background != other.background) return false
        if (isEnable != other.isEnable) return false
        if (isCollected != other.isCollected) return false
        if (isLoading != other.isLoading) return false
        if (homePosition != other.homePosition) return false
        if (normalPosition != other.normalPosition) return false
        if (isArray1 != other.isArray1) return false
        if (loadingStatus != other.loadingStatus) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + name.hashCode()
        // A null background adds 0.
        result = 31 * result + background.hashCode()
        // booleans hash as 1 / 0
        result = 31 * result + (if (isEnable) 1 else 0)
        result = 31 * result + (if (isCollected) 1 else 0)
        result = 31 * result + (if (isLoading) 1 else 0)
        // Multiplying by 31 across ten fields readily exceeds the Int range; Kotlin Int arithmetic
        // wraps silently, and equal objects still get equal hashes.
        result = 31 * result + homePosition.hashCode()
        result = 31 * result + normalPosition.hashCode()
        result = 31 * result + (if (isArray1) 1 else 0)
        result = 31 * result + loadingStatus.hashCode()
        return result
    }

    override fun toString(): String {
        return "ToolbarIconMappingEntity(id=$id, name=$name, background=$background, isEnable=$isEnable, isCollected=$isCollected, isLoading=$isLoading, homePosition=$homePosition, normalPosition=$normalPosition, isArray1=$isArray1, loadingStatus=$loadingStatus)"
    }


}
