/*
 * Holds one download record: its source url, save path and filename, a status code, progress
 * percent, bytes done against totalSize, and the app it belongs to. equals and hashCode cover
 * every field, so two snapshots of the same download differ as soon as progress moves.
 */
package com.welrario.download.core.model

class DownloaderData(
        val id:Int?,
        val url: String?,
        val path:String?,
        val filename: String?,
        val status: Int,
        val percent:Int,
        val size:Long,
        val totalSize:Long,
        val type: Int?,
        val packageName: String?,
        val appName: String?,
        val appVersion: String?,
        val downloadTime:String
) {
    /**
     * Makes a record with no id or path yet and percent, size and totalSize all 0; type here comes
     * after appName, unlike in the primary constructor.
     */
    constructor(
            url: String?,
            filename: String?,
            status: Int,
            packageName: String?,
            appName: String?,
            type: Int?,
            appVersion: String?,
            downloadTime:String
    ) : this(null,url, null, filename, status,0,0,0,type, packageName, appName, appVersion, downloadTime)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DownloaderData) return false

        // All thirteen fields must match, so records with equal id but different status or size
        // are not equal.
        if (id != other.id) return false
        if (url != other.url) return false
        if (path != other.path) return false
        if (filename != other.filename) return false
        if (status != other.status) return false
        if (percent != other.percent) return false
        if (size != other.size) return false
        if (totalSize != other.totalSize) return false
        if (type != other.type) return false
        if (packageName != other.packageName) return false
        if (appName != other.appName) return false
        if (appVersion != other.appVersion) return false
        if (downloadTime != other.downloadTime) return false

        return true
    }

    /**
     * Folds the same fields as equals, in the same order, with multiplier 31 and null counted as
     * 0, so equal records always hash alike.
     */
    override fun hashCode(): Int {
        var result = id?.hashCode() ?: 0
        result = 31 * result + (url?.hashCode() ?: 0)
        result = 31 * result + (path?.hashCode() ?: 0)
        result = 31 * result + (filename?.hashCode() ?: 0)
        result = 31 * result + status.hashCode()
        result = 31 * result + percent.hashCode()
        result = 31 * result + size.hashCode()
        result = 31 * result + totalSize.hashCode()
        result = 31 * result + (type?.hashCode() ?: 0)
        result = 31 * result + (packageName?.hashCode() ?: 0)
        result = 31 * result + (appName?.hashCode() ?: 0)
        result = 31 * result + (appVersion?.hashCode() ?: 0)
        result = 31 * result + downloadTime.hashCode()
        return result
    }

    override fun toString(): String {
        return "DownloaderData(id=$id, url=$url, path=$path, filename=$filename, status=$status, percent=$percent, size=$size, totalSize=$totalSize, type=$type, packageName=$packageName, appName=$appName, appVersion=$appVersion, downloadTime=$downloadTime)"
    }


}
