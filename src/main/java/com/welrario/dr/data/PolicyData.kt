package com.welrario.dr.data

import com.google.gson.annotations.SerializedName

/**
 * The tracking policy's switches: the main switch, the limit policy and one switch per event.
 */
class PolicyData(
    @SerializedName("MainSwitch") var mainSwitch: Int,
    @SerializedName("LimitPolicy") var limitPolicy: Map<String, String>,
    @SerializedName("APPEvent") var APPEvent: Map<String, Int>
)
