/*
 * Lets the auth package use the billing package's observer under its own name.
 */
package com.welrario.auth.http

typealias ObServerExt<T> = com.welrario.openinet.billing.ObServerExt<T>
