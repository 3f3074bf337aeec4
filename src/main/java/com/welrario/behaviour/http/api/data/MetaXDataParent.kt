/*
 * Empty generic base type, used here as the logEvent callback's result type.
 */
package com.welrario.behaviour.http.api.data

open class MetaXDataParent<A> {
}
