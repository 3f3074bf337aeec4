/*
 * Lets this package use the auth package's MetaXDataParent under its own name.
 */
package com.welrario.mediaad.http.api.data

typealias MetaXDataParent<T> = com.welrario.auth.http.api.data.MetaXDataParent<T>
