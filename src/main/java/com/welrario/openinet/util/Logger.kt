/*
 * Re-exports the upgrade library's Logger under this package, visible only within the module.
 */
package com.welrario.openinet.util

internal typealias Logger = com.welrario.upgrade.util.Logger
