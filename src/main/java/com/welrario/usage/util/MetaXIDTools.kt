package com.welrario.usage.util

import java.util.UUID

/**
 * UUID text is lowercase hex, so an id always matches aob-[0-9a-f]{32}.
 */
object MetaXIDTools {
    /**
     * A new device id: "aob-" and 32 hex digits.
     */
    fun generatorDuid(): String = "aob-" + UUID.randomUUID().toString().replace("-", "")
}
