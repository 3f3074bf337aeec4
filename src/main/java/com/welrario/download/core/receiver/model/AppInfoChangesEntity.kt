/*
 * Carries one package change event: a package name, a change type code and a private isChange
 * flag.
 */
package com.welrario.download.core.receiver.model

/**
 * packageName and changeType are var so they can be overwritten before each post; isChange has no
 * outside accessor yet still counts in equals, hashCode and toString.
 */
class AppInfoChangesEntity(private var isChange:Boolean,var packageName:String?,var changeType:Int) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AppInfoChangesEntity) return false

        if (isChange != other.isChange) return false
        if (packageName != other.packageName) return false
        if (changeType != other.changeType) return false

        return true
    }

    override fun hashCode(): Int {
        var result = if (isChange) 1 else 0
        result = 31 * result + (packageName?.hashCode() ?: 0)
        result = 31 * result + changeType.hashCode()
        return result
    }

    override fun toString(): String {
        return "AppInfoChangesEntity(isChange=$isChange, packageName=$packageName, changeType=$changeType)"
    }


}
