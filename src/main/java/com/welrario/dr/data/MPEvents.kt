/*
 * Lists the analytics event identifiers as enum constants, each carrying an id string equal to its
 * own constant name. getEvent maps a received id string back to its constant.
 */
package com.welrario.dr.data

/**
 * The dr analytics events. id is what is sent; name is the key of the event's switch in the
 * policy's APPEvent.
 */
enum class MPEvents(val id: String) {
    APP_Home_Launch("APP_Home_Launch"),
    APP_Home_Finish("APP_Home_Finish"),
    APP_Home_Show("APP_Home_Show"),
    APP_Home_Hide("APP_Home_Hide"),
    Bill_Board_Bill_Board_PV("Bill_Board_Bill_Board_PV"),
    Bill_Board_Bill_Board_Click("Bill_Board_Bill_Board_Click"),
    Ads_Boot_Player_Prepare("Ads_Boot_Player_Prepare"),
    Ads_Boot_Request("Ads_Boot_Request"),
    Ads_Boot_Request_Time_Out("Ads_Boot_Request_Time_Out"),
    Ads_Boot_Player_Load("Ads_Boot_Player_Load"),
    Ads_Boot_Not_Filled("Ads_Boot_Not_Filled"),
    Ads_Boot_Request_Source_Time_Out("Ads_Boot_Request_Source_Time_Out"),
    Ads_Boot_Play_Start("Ads_Boot_Play_Start"),
    Ads_Boot_Play_Progress2("Ads_Boot_Play_Progress2"),
    Ads_Boot_PV("Ads_Boot_PV"),
    Ads_Boot_Play_FirstQuartile("Ads_Boot_Play_FirstQuartile"),
    Ads_Boot_Play_Midpoint("Ads_Boot_Play_Midpoint"),
    Ads_Boot_Play_ThirdQuartile("Ads_Boot_Play_ThirdQuartile"),
    Ads_Boot_Play_Complete("Ads_Boot_Play_Complete"),
    Ads_Boot_Click("Ads_Boot_Click"),
    Ads_Boot_Error("Ads_Boot_Error"),
    Ads_Boot_Player_Close("Ads_Boot_Player_Close"),
    Ads_Policy_Request("Ads_Policy_Request"),
    Ads_Policy_Request_Time_Out("Ads_Policy_Request_Time_Out"),
    Ads_Policy_Error("Ads_Policy_Error"),
    NPV_PLAY_BEAT("NPV_PLAY_BEAT"),
    NPV_ERROR_LINK("NPV_ERROR_LINK"),
    NPV_ERROR_PLAY("NPV_ERROR_PLAY"),
    NPV_ERROR_WAIT("NPV_ERROR_WAIT"),
    WebView_LoadUrl("WebView_LoadUrl")
}

/**
 * Scans the constants in declaration order and returns the first whose id equals the argument
 * exactly, or null when none does. For example, getEvent("Ads_Boot_PV") gives Ads_Boot_PV, while
 * getEvent("ads_boot_pv") gives null because the match is case-sensitive.
 */
fun getEvent(id: String): MPEvents? = MPEvents.values().firstOrNull { it.id == id }
