/*
 * Records one visited page as immutable url, domain, time and title values with an optional id,
 * compared and hashed field by field.
 */
package com.welrario.openinet.store.entity

class HistoryEntity(val id: Int?, val url: String, val domain: String, val time: String?, val title: String?) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is HistoryEntity) return false

        if (id != other.id) return false
        if (url != other.url) return false
        if (domain != other.domain) return false
        // time is a String, so equality is textual: two spellings of the same moment count as
        // different.
        if (time != other.time) return false
        if (title != other.title) return false

        return true
    }

    override fun hashCode(): Int {
        // A null id, time or title each adds 0.
        var result = id.hashCode()
        result = 31 * result + url.hashCode()
        result = 31 * result + domain.hashCode()
        result = 31 * result + time.hashCode()
        result = 31 * result + title.hashCode()
        return result
    }

    override fun toString(): String {
        return "HistoryEntity(id=$id, url=$url, domain=$domain, time=$time, title=$title)"
    }
}
