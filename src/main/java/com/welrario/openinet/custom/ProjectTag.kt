package com.welrario.openinet.custom

/**
 * The project tag of this device, as getProjectTag() computes it.
 */
val projectTag: String
    get() = getProjectTag().orEmpty()
