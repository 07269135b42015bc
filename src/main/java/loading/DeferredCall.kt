/*
 * Wraps a Koin module load as a no-argument function that runs later.
 */
package loading

import org.koin.core.KoinApplication
import org.koin.core.module.Module

/**
 * A call held back until invoked, chosen by kind: kind 2 loads [arg]'s modules into [target]'s
 * container.
 */
class DeferredCall(val kind: Int, val target: Any?, val arg: Any?) : () -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke() {
        when (kind) {
            // Other kinds do nothing; the casts throw ClassCastException when target or arg has
            // another type.
            2 -> (target as KoinApplication).koin.loadModules(arg as List<Module>)
        }
    }
}
