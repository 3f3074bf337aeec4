package com.welrario.upgrade

/**
 * A dotted version ("1.0.8.0"): compared part by part as numbers, a missing part counting 0.
 * compareTo gives 1 when this one is newer.
 */
class Version(version: String) : Comparable<Version> {
    /**
     * A part that is not a number counts as 0, so "1.a.3" equals "1.0.3".
     */
    private val parts = version.trim().split(".").map { it.toIntOrNull() ?: 0 }

    override fun compareTo(other: Version): Int {
        // Comparing "1.0" with "1.0.1" pads the third part to 0, and 0 < 1 gives -1.
        for (i in 0 until maxOf(parts.size, other.parts.size)) {
            val compare = parts.getOrElse(i) { 0 }.compareTo(other.parts.getOrElse(i) { 0 })
            if (compare != 0) return compare
        }
        return 0
    }
}
