/*
 * Replaces the activity's default view model factory. Any view model Koin knows is taken from the
 * global container, and any other view model comes from AppCompat's own factory.
 */
package base

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import org.koin.core.context.GlobalContext

/**
 * Activity base: view models that Koin defines come from Koin, the rest are made the default way.
 */
open class BaseActivity : AppCompatActivity() {
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() {
            // Read again each time the property is read, so the fallback is always the current
            // default factory.
            val fallback = super.defaultViewModelProviderFactory
            return object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T =
                    GlobalContext.get().getOrNull<T>(modelClass.kotlin) ?: fallback.create(modelClass, extras)
            }
        }
}
