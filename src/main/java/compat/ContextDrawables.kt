/*
 * Loads drawables through the two-argument Resources.getDrawable with no theme, for callers that
 * hold only a Context.
 */
package compat

import android.content.Context
import android.graphics.drawable.Drawable

object ContextDrawables {
    /** Loads a drawable from the context's own resources with no theme applied. */
    @JvmStatic
    fun getDrawable(context: Context, id: Int): Drawable? =
        context.resources.getDrawable(id, null)
}
