package com.welrario.openinet.control.mouse

/**
 * The left-to-right or right-to-left side of the virtual mouse.
 */
interface IMouseSupport {
    /**
     * Sets the coordinate bounds, then the mouse scope.
     */
    fun setMouseConfig()

    fun getLeftOffset(x: Float, moveDistance: Float): Float

    fun getRightOffset(x: Float, moveDistance: Float): Float

    fun getMouseX(): Float

    /**
     * Only the sign of dx matters; the Ltr and Rtl versions return plus or minus 0.8.
     */
    fun getHorizontalScrolledMove(dx: Int): Float
}
