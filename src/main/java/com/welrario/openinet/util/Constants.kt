/*
 * Holds shared constants and mutable app-wide state: service endpoints, the APK name and relative
 * path, user-agent settings, toolbar entry types and the incognito flag.
 */
package com.welrario.openinet.util

import android.Manifest
import androidx.databinding.ObservableBoolean

@JvmField
val appPerms = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)

const val UPGRADE_API = "https://config.vendor.example/upgrade"
const val POLICY_API = "https://config.vendor.example/"
const val BD_EVENT_API = "https://telemetry.vendor-cloud.example/hp2/bucket"
const val BD_EVENTS_API = "https://telemetry.vendor-cloud.example/hp2/buckets"

@JvmField
var NAME_REL_PATH = "./"

@JvmField
var NAME_APK = "ob.apk"

/**
 * Holds the same string as POLICY_API.
 */
val  BASE_SERVER_URL: String = POLICY_API

/**
 * These are top-level vars that start empty and can be reassigned from anywhere; IF_NULL_ANDROID
 * and IF_NULL_PC hold complete user-agent strings.
 */
var DEFAULT_UA_ANDROID = ""
var DEFAULT_UA_IOS = ""
var DEFAULT_UA_PC = "";
var IF_NULL_ANDROID = "Mozilla/5.0 (Linux; Android 9; HiSmart 4K ATV4 Build/PTT1.181214.002; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/81.0.4044.138 Mobile Safari/537.36";
var IF_NULL_PC = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/83.0.4103.116 Safari/537.36";
var DEFAULT_UA_TYPE = 1;
var CURRENT_UA_DETAIL = "";

val ENTRY_TYPE_TOOLBAR = 1
val ENTRY_TYPE_FUNTIONS = 2

/**
 * Starts false; because it is an ObservableBoolean, data-binding observers are notified when set()
 * changes the value.
 */
val incognitoMode = ObservableBoolean()
