package com.welrario.adblock

/**
 * The adblock rules: the ad domains whose requests are blocked.
 */
class MetaXAdblockRule(var domainList: List<String>?)
