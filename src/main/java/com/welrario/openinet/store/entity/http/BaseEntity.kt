/*
 * Open base type carrying one nullable string payload for subclasses.
 */
package com.welrario.openinet.store.entity.http

open class BaseEntity {
    var data: String? = null
}
