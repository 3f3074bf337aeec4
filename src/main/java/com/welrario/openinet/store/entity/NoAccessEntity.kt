/*
 * Names a domain with an optional id and compares both.
 */
package com.welrario.openinet.store.entity

class NoAccessEntity(val id: Int? = null, val domain: String) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NoAccessEntity) return false

        if (id != other.id) return false
        if (domain != other.domain) return false

        return true
    }

    override fun hashCode(): Int {
        // A null id hashes to 0, so for domain "a" the result is 31 * 0 + 97 = 97.
        var result = id.hashCode()
        result = 31 * result + domain.hashCode()
        return result
    }

    override fun toString(): String {
        return "NoAccessEntity(id=$id, domain=$domain)"
    }

}
