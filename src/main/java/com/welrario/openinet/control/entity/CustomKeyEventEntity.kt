package com.welrario.openinet.control.entity

/**
 * One key of the custom key file: its name, its key code and how it is pressed (0 click, 1 long).
 */
class CustomKeyEventEntity(val name: String, val key_code: Int, val click_mode: Int)
