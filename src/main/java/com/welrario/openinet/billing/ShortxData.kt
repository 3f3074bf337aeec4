/*
 * Wraps a server reply as a status code, a message, and an optional typed result.
 */
package com.welrario.openinet.billing

data class ShortxData<A>(
    var status:Int?=null,
    var msg:String?=null,
    var result:A?=null
) {

}
