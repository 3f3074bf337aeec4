/*
 * A serializable record of one bulletin board entry: an optional link, an image and its type, a
 * timestamp, an optional display time and a string key map. equals and hashCode compare every
 * property by value, so two separately built entries with the same contents are equal and hash
 * alike.
 */
package com.welrario.openinet.ui.widget.bulletinboard.api.data

import java.io.Serializable

class BulletinBoardData : Serializable {
    var url: String? = null
    /**
     * Reading img, img_type or keymap before it is assigned throws, and so do equals, hashCode and
     * toString, because they read these properties.
     */
    lateinit var img: String
    var timestamp: Long = 0
    lateinit var img_type: String
    var displaytime: Int? = null
    lateinit var keymap: HashMap<String, String>

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BulletinBoardData) return false

        if (url != other.url) return false
        if (img != other.img) return false
        if (timestamp != other.timestamp) return false
        if (img_type != other.img_type) return false
        if (displaytime != other.displaytime) return false
        if (keymap != other.keymap) return false

        return true
    }

    override fun hashCode(): Int {
        var result = url?.hashCode() ?: 0
        result = 31 * result + img.hashCode()
        result = 31 * result + timestamp.hashCode()
        result = 31 * result + img_type.hashCode()
        result = 31 * result + (displaytime?.hashCode() ?: 0)
        result = 31 * result + keymap.hashCode()
        return result
    }

    override fun toString(): String {
        return "BulletinBoardData(url=$url, img=$img, timestamp=$timestamp, img_type=$img_type, displaytime=$displaytime, keymap=$keymap)"
    }
}
