package com.welrario.auth.http.api.data

/**
 * A blocked site as the account server keeps it.
 */
class MetaXDomain(val id: String, val domain: String, val time: String)
