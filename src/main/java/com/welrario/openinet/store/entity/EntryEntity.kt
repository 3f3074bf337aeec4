/*
 * Holds one named text value for a language and optional country, with equality across id, lang,
 * country, name and value.
 */
package com.welrario.openinet.store.entity

class EntryEntity {
    var id: Int? = null
    /**
     * lang, name and value must all be assigned before equals, hashCode or toString, since reading
     * an unset lateinit property throws.
     */
    lateinit var lang: String
    var country: String? = null //默认为空
    lateinit var name: String
    lateinit var value: String


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EntryEntity) return false

        if (id != other.id) return false
        if (lang != other.lang) return false
        if (country != other.country) return false
        if (name != other.name) return false
        if (value != other.value) return false

        return true
    }

    override fun hashCode(): Int {
        // A null id or country adds 0 here.
        var result = id.hashCode()
        result = 31 * result + lang.hashCode()
        result = 31 * result + country.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + value.hashCode()
        return result
    }

    override fun toString(): String {
        return "EntryEntity(id=$id, lang=$lang, country=$country, name=$name, value=$value)"
    }


}
