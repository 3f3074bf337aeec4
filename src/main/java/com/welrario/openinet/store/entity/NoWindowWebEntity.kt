/*
 * Stores a url with an optional id and gives value equality over both.
 */
package com.welrario.openinet.store.entity

class NoWindowWebEntity {
    var id: Int? = null
    /**
     * Must be set before equals, hashCode or toString; an unset lateinit property throws when
     * read.
     */
    lateinit var url: String

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NoWindowWebEntity) return false

        if (id != other.id) return false
        if (url != other.url) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + url.hashCode()
        return result
    }

    override fun toString(): String {
        return "NoWindowWebEntity(id=$id, url=$url)"
    }


}
