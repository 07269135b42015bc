/*
 * Builds toasts. show displays a long plain toast at once. withIcon lays out a padded TextView
 * with the icon on its left and returns the toast without showing it, so the caller must call
 * show().
 */
package toast

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.widget.TextView
import android.widget.Toast

object Toaster {
    // Shows a plain message.
    fun show(context: Context, text: CharSequence) = Toast.makeText(context, text, Toast.LENGTH_LONG).show()

    // A toast with an icon before the text, on a background of the given colour.
    @Suppress("DEPRECATION")
    fun withIcon(context: Context, text: CharSequence, icon: Drawable?, background: Int, textColor: Int): Toast {
        // Converts twelve density-independent pixels to pixels, for example 24 at density 2.0; the
        // same value pads all four sides and the gap before the icon.
        val padding = (12 * context.resources.displayMetrics.density).toInt()
        val label = TextView(context).apply {
            this.text = text
            setTextColor(textColor)
            setBackgroundColor(background)
            setPadding(padding, padding, padding, padding)
            gravity = Gravity.CENTER_VERTICAL
            compoundDrawablePadding = padding
            // A null icon leaves only the text.
            setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null)
        }
        return Toast(context).apply {
            view = label
            duration = Toast.LENGTH_LONG
        }
    }
}
