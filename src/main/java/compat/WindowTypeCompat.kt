/*
 * Two entry points, one for each API range, that both switch off decor fitting so content is laid
 * out edge to edge.
 */
package compat

import android.view.Window

/** Lets the window draw behind the system bars (decor fits system windows off). */
object WindowTypeCompat {
    // API 35 and above.
    @JvmStatic
    fun setDecorFitsApi35(window: Window) {
        window.setDecorFitsSystemWindows(false)
    }

    // API 30 to 34.
    @JvmStatic
    fun setDecorFitsApi30(window: Window) {
        window.setDecorFitsSystemWindows(false)
    }
}
