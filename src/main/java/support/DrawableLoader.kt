/*
 * Resolves drawables through context.getDrawable, so a ThemedContext's getTheme decides which
 * theme attributes apply.
 */
package support

import android.content.Context
import android.graphics.drawable.Drawable

object DrawableLoader {
    /** Loads a drawable with the context's theme (a ThemedContext hands out its override). */
    @JvmStatic
    fun load(context: Context, id: Int): Drawable? = context.getDrawable(id)
}
