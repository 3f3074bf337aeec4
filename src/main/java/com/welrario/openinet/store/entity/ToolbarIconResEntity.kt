/*
 * Pairs an icon id and name with a background value, compared and hashed over all three non-null
 * fields.
 */
package com.welrario.openinet.store.entity

class ToolbarIconResEntity(var id: Int, var name: String, var background: Int) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ToolbarIconResEntity) return false

        if (id != other.id) return false
        if (name != other.name) return false
        if (background != other.background) return false

        return true
    }

    override fun hashCode(): Int {
        // For id 1, name "a" and background 2 the steps are 1, then 31 * 1 + 97 = 128, then 31 *
        // 128 + 2 = 3970.
        var result = id.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + background.hashCode()
        return result
    }

    override fun toString(): String {
        return "ToolbarIconResEntity(id=$id, name=$name, background=$background)"
    }

}
