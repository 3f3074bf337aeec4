package com.welrario.dr.data

/**
 * One dr event, kept in the table OBEventItem until it is sent.
 */
class OBEventItem(val id: String, val timestamp: String, var seq: Int, val content: String)
