/*
 * Records an installed app by package name and version, with an id that may be null. Equality and
 * hashing use all three fields.
 */
package com.welrario.download.core.model

class InstalledApplicationEntity(
    val id:Int?,
    val packageName:String?,
    val appVersion:String?
) {
    /**
     * Leaves id null, so this entity never equals one for the same app that has an id.
     */
    constructor(
        packageName: String?,
        appVersion: String?
    ):this(null, packageName, appVersion)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is InstalledApplicationEntity) return false

        if (id != other.id) return false
        if (packageName != other.packageName) return false
        if (appVersion != other.appVersion) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id?.hashCode() ?: 0
        result = 31 * result + (packageName?.hashCode() ?: 0)
        result = 31 * result + (appVersion?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "InstalledApplicationEntity(id=$id, packageName=$packageName, appVersion=$appVersion)"
    }
}
