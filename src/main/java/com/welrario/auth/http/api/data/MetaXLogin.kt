/*
 * Holds the signed-in account's profile and tokens; loginByGoogle compares type with
 * LoginType.GOOGLE's name.
 */
package com.welrario.auth.http.api.data

import com.welrario.auth.LoginType

/**
 * The account the user signed in with.
 */
class MetaXLogin(
    var type: String,
    var picture: String,
    var email: String,
    var name: String,
    var id: String,
    var idToken: String,
    var duid: String,
    var product: String
) {
    fun loginByGoogle(): Boolean = type == LoginType.GOOGLE.n
}
