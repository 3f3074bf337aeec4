/*
 * Gives the behaviour package the media ad package's MetaXApi under its own name.
 */
package com.welrario.behaviour.http.api

typealias MetaXApi = com.welrario.mediaad.http.api.MetaXApi
