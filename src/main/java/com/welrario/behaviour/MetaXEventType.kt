/*
 * Maps deep link sources to the event names sent to the server.
 */
package com.welrario.behaviour

enum class MetaXEventType(var n: String) {
    WatchNext("ob_watchNext_click"),
    Recommend("ob_recommend_click")
}
