/*
 * Resolves one of six fixed dependency types from the global Koin container, choosing the type by
 * its position in types.
 */
package app.ui

import app.log.Logger2
import config.ConfigProvider
import defaults.DefaultsProvider
import localization.LocalizerProvider
import org.koin.core.context.GlobalContext
import routes.RouteListProvider
import settings.SettingsProvider

/**
 * The Koin instance of the index-th type of ConnectionStarter's dependencies, looked up when first used.
 */
class ServiceLocator(val index: Int) {
    /**
     * Koin must be started before the first read; an index outside 0..5 throws
     * IndexOutOfBoundsException at that point.
     */
    val dependency: Lazy<Any> = lazy { GlobalContext.get().get<Any>(types[index]) }

    companion object {
        val types = listOf(
            ConfigProvider::class,
            RouteListProvider::class,
            LocalizerProvider::class,
            SettingsProvider::class,
            DefaultsProvider::class,
            Logger2::class,
        )
    }
}
