package com.welrario.openinet.billing

/**
 * What a purchase request tells its caller when it fails: code "1" and why.
 */
data class BillingResultDto(var code: String, var msg: String)
