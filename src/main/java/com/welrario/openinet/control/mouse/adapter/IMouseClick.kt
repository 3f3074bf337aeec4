package com.welrario.openinet.control.mouse.adapter

/**
 * How the virtual mouse clicks.
 */
interface IMouseClick
