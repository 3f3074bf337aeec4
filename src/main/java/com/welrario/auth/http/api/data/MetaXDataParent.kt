package com.welrario.auth.http.api.data

/**
 * An answer of the account server: code 0 is success.
 */
class MetaXDataParent<T>(val code: Int, val msg: String, val data: T?) :
    com.welrario.behaviour.http.api.data.MetaXDataParent<T>()
