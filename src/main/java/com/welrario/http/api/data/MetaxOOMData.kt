package com.welrario.http.api.data

/**
 * The out-of-memory policy, kept by the cache as it came.
 */
class MetaxOOMData
