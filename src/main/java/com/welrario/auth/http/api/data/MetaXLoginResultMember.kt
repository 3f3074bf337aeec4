/*
 * The signed-in member's profile and its bookmark and blocked-site switch values.
 */
package com.welrario.auth.http.api.data

class MetaXLoginResultMember(
    var id: String,
    var email: String,
    var source: String,
    var bookmarkSwitch: Int,
    var blockSiteSwitch: Int
)
