package com.welrario.openinet.control.mouse.adapter

/**
 * A click is one press of OK.
 */
class NormalClick : IMouseClick
