package com.welrario.openinet.ui.widget.base

/**
 * Whether keys go on to the web page; off while the toolbar shows.
 */
var dispatch = true
