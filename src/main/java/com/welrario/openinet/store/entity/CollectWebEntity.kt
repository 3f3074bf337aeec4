/*
 * Carries one saved web entry and compares, hashes and prints it by all seven constructor values;
 * url alone is required and immutable, while the rest may be null or changed.
 */
package com.welrario.openinet.store.entity

class CollectWebEntity(
    var id: Int?, var title: String?, val url: String, val icon: String?, var inRecommendation: Boolean? = false,
    var imgUrl: String? = null, var weight: Int? = 0,
) {
    /**
     * Two entries with the same url but a different weight or title are not equal, since every
     * field is checked.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CollectWebEntity) return false

        if (id != other.id) return false
        if (title != other.title) return false
        if (url != other.url) return false
        if (icon != other.icon) return false
        if (inRecommendation != other.inRecommendation) return false
        if (imgUrl != other.imgUrl) return false
        if (weight != other.weight) return false

        return true
    }

    override fun hashCode(): Int {
        // Null fields add 0 to the hash; inRecommendation goes through Boolean's own hashCode
        // rather than a 1/0 mapping.
        var result = id.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + url.hashCode()
        result = 31 * result + icon.hashCode()
        result = 31 * result + inRecommendation.hashCode()
        result = 31 * result + imgUrl.hashCode()
        result = 31 * result + weight.hashCode()
        return result
    }

    override fun toString(): String {
        return "CollectWebEntity(id=$id, title=$title, url=$url, icon=$icon, inRecommendation=$inRecommendation, imgUrl=$imgUrl, weight=$weight)"
    }

}
