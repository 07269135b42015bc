/*
 * Wraps a base context with theme resource 0. getTheme returns overrideTheme when one is set and
 * otherwise the wrapper's own theme, and DrawableLoader resolves drawables through it.
 */
package themes

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.view.ContextThemeWrapper

/** A context that hands out a given theme and takes that theme's configuration. */
class ThemedContext(base: Context) : ContextThemeWrapper(base, 0) {
    /** When set, the theme this context's drawables are loaded with. */
    var overrideTheme: Resources.Theme? = null

    /** Must come before the resources are first read, as the wrapper requires. */
    fun applyConfiguration(configuration: Configuration) {
        applyOverrideConfiguration(configuration)
    }

    override fun getTheme(): Resources.Theme = overrideTheme ?: super.getTheme()
}
