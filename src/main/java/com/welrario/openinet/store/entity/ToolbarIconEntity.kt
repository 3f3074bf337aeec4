/*
 * Models a toolbar icon id that may hold nested icons, so equality and hashing recurse through the
 * list.
 */
package com.welrario.openinet.store.entity

class ToolbarIconEntity {
    var id = 0
    var list: List<ToolbarIconEntity>? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ToolbarIconEntity) return false

        if (id != other.id) return false
        if (list != other.list) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        // A null list adds 0; for id 3 and no list the hash is 31 * 3 + 0 = 93.
        result = 31 * result + list.hashCode()
        return result
    }

    override fun toString(): String {
        return "ToolbarIconEntity(id=$id, list=$list)"
    }


}
