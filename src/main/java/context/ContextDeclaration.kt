/*
 * Adds the application to a Koin module as a singleton that is also bound to Context, so
 * definitions can ask for either type; any kind other than 0 adds nothing.
 */
package context

import android.app.Application
import android.content.Context
import org.koin.core.module.Module
import org.koin.dsl.bind

/**
 * Declares the application in a module, kind 0 both as Application and as Context.
 */
class ContextDeclaration(val application: Application, val kind: Int) : (Module) -> Unit {
    override fun invoke(module: Module) {
        when (kind) {
            0 -> module.single<Application> { application } bind Context::class
        }
    }
}
