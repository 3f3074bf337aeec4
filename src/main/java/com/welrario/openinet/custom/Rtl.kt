package com.welrario.openinet.custom

import android.text.TextUtils
import android.view.View
import java.util.Locale

/**
 * Whether the current language reads right to left.
 */
fun isRtl(): Boolean =
    TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL

/**
 * Read anew on every access, so a locale change shows at once. JvmName keeps its getter from
 * clashing with isRtl() on the JVM.
 */
val isRtl: Boolean
    @JvmName("getIsRtl") get() = isRtl()
