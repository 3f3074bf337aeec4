/*
 * Describes a deep link target by url, integer type, key and optional control settings, with value
 * equality that delegates to DeepLinkControlEntity for the nested part.
 */
package com.welrario.openinet.store.entity

class DeepLinkEntity {
    var url: String? = null
    var type = 0
    var key: String? = null
    var controlEntity: DeepLinkControlEntity? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DeepLinkEntity) return false

        if (url != other.url) return false
        if (type != other.type) return false
        if (key != other.key) return false
        if (controlEntity != other.controlEntity) return false

        return true
    }

    override fun hashCode(): Int {
        // A null url, key or controlEntity contributes 0; a present controlEntity contributes its
        // own field-based hash.
        var result = url.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + key.hashCode()
        result = 31 * result + controlEntity.hashCode()
        return result
    }

    override fun toString(): String {
        return "DeepLinkEntity(url=$url, type=$type, key=$key, controlEntity=$controlEntity)"
    }


}
