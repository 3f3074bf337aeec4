package com.welrario.auth.http.api.data

/**
 * A bookmark as the account server keeps it.
 */
class MetaXUrl(var title: String, var url: String, var icon: String)
