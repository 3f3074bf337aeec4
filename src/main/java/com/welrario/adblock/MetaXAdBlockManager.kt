package com.welrario.adblock

/**
 * The adblock switches: use = 1 when adblock is offered, switch = 1 when the user has it on.
 */
class MetaXAdBlockManager(var use: Int, var switch: Int)
