package com.welrario.mediaad.http.api

/**
 * The ad policy: a main switch and one item per ad slot.
 */
class MetaXAdPolicy(val data: MetaXAdPolicyData?)

/**
 * The list holds one item per ad slot, matched by ad_index to the AdsAndroidId values.
 */
class MetaXAdPolicyData(var main_switch: Int, var list: List<MetaXAdPolicyDataItem>)
