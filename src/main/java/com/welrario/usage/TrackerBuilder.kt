/*
 * Collects tracker settings through chained setters. Each setter assigns one field and returns the
 * same builder. build() then creates a Tracker from the context and this builder and returns its
 * trackData. Every field except sdkVersion is lateinit, so reading a field that was never set
 * throws UninitializedPropertyAccessException. sdkVersion alone is nullable and can be set only
 * through its setter.
 */
package com.welrario.usage

import android.content.Context

class TrackerBuilder {
    lateinit var context: Context
    lateinit var defaultEventType: String
    lateinit var appId: String
    lateinit var deviceType: String
    lateinit var socVendor: String
    lateinit var socModel: String
    lateinit var projectName: String
    lateinit var projectTag: String
    lateinit var productVersion: String
    lateinit var osVersion: String
    /**
     * This stays null unless sdkVersion() is called, and the private setter keeps outside code
     * from assigning it directly.
     */
    var sdkVersion: Int? = null
        private set
    lateinit var appSource: String
    lateinit var buildType: String
    lateinit var launchType: String
    lateinit var dataProcessor: IDataProcessor

    fun context(context: Context): TrackerBuilder {
        this.context = context;return this
    }

    fun appId(appId: String): TrackerBuilder {
        this.appId = appId;return this
    }

    fun buildType(buildType: String): TrackerBuilder {
        this.buildType = buildType;return this
    }

    /**
     * The value is stored in defaultEventType, not in a field named after the setter.
     */
    fun eventType(eventType: String): TrackerBuilder {
        this.defaultEventType = eventType;return this
    }

    fun productVersion(productVersion: String): TrackerBuilder {
        this.productVersion = productVersion;return this
    }

    fun appSource(appSource: String): TrackerBuilder {
        this.appSource = appSource;return this
    }

    fun osVersion(version: String): TrackerBuilder {
        this.osVersion = version;return this
    }

    fun sdkVersion(version: Int): TrackerBuilder {
        this.sdkVersion = version;return this
    }


    fun projectName(projectName: String): TrackerBuilder {
        this.projectName = projectName;return this
    }

    fun projectTag(projectTag: String): TrackerBuilder {
        this.projectTag = projectTag;return this
    }


    fun deviceType(deviceType: String): TrackerBuilder {
        this.deviceType = deviceType;return this
    }

    fun socVendor(socVendor: String): TrackerBuilder {
        this.socVendor = socVendor;return this
    }

    fun socModel(socModel: String): TrackerBuilder {
        this.socModel = socModel;return this
    }

    fun dataProcessor(dataProcessor: IDataProcessor): TrackerBuilder {
        this.dataProcessor = dataProcessor;return this
    }

    fun launchType(type: String): TrackerBuilder {
        this.launchType = type;return this
    }

    fun build(): ITracker? {
        if (context == null) throw IllegalStateException("context must not be null!")
        // Tracker receives this same builder, not a copy, and only its trackData is returned; the
        // return type allows that value to be null.
        return Tracker(context, this).trackData
    }


}
