/*
 * Sign-in providers; n is the text that MetaXLogin.type is compared with.
 */
package com.welrario.auth

enum class LoginType(val n: String) {
    GOOGLE("Google")
}
