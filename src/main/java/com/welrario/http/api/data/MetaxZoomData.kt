package com.welrario.http.api.data

/**
 * The zoom policy, kept by the cache as it came.
 */
class MetaxZoomData
