/*
 * Groups toolbar icon lists with a version number; without an equals override, instances compare
 * by identity.
 */
package com.welrario.openinet.store.entity

class ToolbarIconArrayEntity {
    var version = 0
    var hasCloseButton: Int? = null
    var homeToolbar: List<ToolbarIconEntity>? = null
    var normalToolbarLine1: List<ToolbarIconEntity>? = null
    var normalToolbarLine2: List<ToolbarIconEntity>? = null
}
