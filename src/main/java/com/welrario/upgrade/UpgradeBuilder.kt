/*
 * A fluent builder for upgrade settings. Each setter assigns one field and returns the same
 * instance, so calls can be chained, and callers read the public fields afterwards.
 */
package com.welrario.upgrade

import com.welrario.usage.ITracker

class UpgradeBuilder {
    var tracker: ITracker? = null
    var packageName: String? = null

    /**
     * isGooglePlay starts as false, but the field is nullable. Its setter accepts only a non-null
     * Boolean, so a null value can come only from assigning the field directly.
     */
    var isGooglePlay: Boolean? = false

    /**
     * The lang fields start as null, and their setters accept null, so a caller can clear a value
     * that was set before.
     */
    var langTitleUpdate: String? = null
    var langTitleGotNew: String? = null
    var langBtnUpdateNow: String? = null
    var langBtnUpdateLater: String? = null
    var langBtnInstall: String? = null
    var langBtnExit: String? = null
    var langTitleVersion: String? = null
    var langTitleSize: String? = null

    fun tracker(value: ITracker?): UpgradeBuilder {
        this.tracker = value
        return this
    }

    /**
     * packageName stays null until this setter is called. The setter requires a non-null value,
     * although the field itself is nullable.
     */
    fun packageName(value: String): UpgradeBuilder {
        this.packageName = value
        return this
    }

    fun isGooglePlay(value: Boolean): UpgradeBuilder {
        this.isGooglePlay = value
        return this
    }

    fun langTitleUpdate(value: String?): UpgradeBuilder {
        this.langTitleUpdate = value
        return this
    }

    fun langTitleGotNew(value: String?): UpgradeBuilder {
        this.langTitleGotNew = value
        return this
    }

    fun langBtnUpdateNow(value: String?): UpgradeBuilder {
        this.langBtnUpdateNow = value
        return this
    }

    fun langBtnUpdateLater(value: String?): UpgradeBuilder {
        this.langBtnUpdateLater = value
        return this
    }

    fun langBtnInstall(value: String?): UpgradeBuilder {
        this.langBtnInstall = value
        return this
    }

    fun langBtnExit(value: String?): UpgradeBuilder {
        this.langBtnExit = value
        return this
    }

    fun langTitleVersion(value: String?): UpgradeBuilder {
        this.langTitleVersion = value
        return this
    }

    fun langTitleSize(value: String?): UpgradeBuilder {
        this.langTitleSize = value
        return this
    }

}
