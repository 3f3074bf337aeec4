/*
 * The left-to-right side of the virtual mouse sets the cursor bounds to the full display and
 * resizes the mouse scope. It treats left moves as negative x and right moves as positive x. It
 * reads the cursor x exactly as MouseManager stores it.
 */
package com.welrario.openinet.control.mouse

class LtrMouseSupport(var mouseManager: MouseManager) : IMouseSupport {

    override fun setMouseConfig() {
        val displayMetrics = mouseManager.getDisplayMetrics()
        mouseManager.MAX_COORD_X = displayMetrics.widthPixels.toFloat()
        mouseManager.MAX_COORD_Y = displayMetrics.heightPixels.toFloat()
        mouseManager.MIN_COORD_X = 0f
        mouseManager.MIN_COORD_Y = 0f
        mouseManager.setMouseScope()
    }

    override fun getLeftOffset(x: Float, moveDistance: Float): Float = -moveDistance

    override fun getRightOffset(x: Float, moveDistance: Float): Float = moveDistance

    override fun getMouseX(): Float = mouseManager.mMouseX

    /**
     * A positive dx gives a step of -0.8 and zero or a negative dx gives 0.8. For example, dx 5
     * gives -0.8 and dx -3 gives 0.8.
     */
    override fun getHorizontalScrolledMove(dx: Int): Float = if (dx > 0) -0.8f else 0.8f
}
