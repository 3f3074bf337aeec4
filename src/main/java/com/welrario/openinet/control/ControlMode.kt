package com.welrario.openinet.control

/* Focus moves between views. */
const val FOCUS_MODE = 0

/* A cursor moves over the web page. */
const val VIRTUAL_MOUSE_MODE = 1

/* Up and down turn the page. */
const val PAGE_TURNING_MODE = 2
