/*
 * Lets this package use the billing package's ObServerExt under its own name.
 */
package com.welrario.ob.http

typealias ObServerExt<T> = com.welrario.openinet.billing.ObServerExt<T>
