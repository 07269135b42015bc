/*
 * One Function2 class stands in for many Koin definition lambdas. Each instance holds an index,
 * and when Koin calls it with the scope and parameters it builds the class that matches that
 * index. Classes that take a constructor argument get it from the same scope, so those
 * dependencies must be registered too.
 */
package definitions

import app.ui.UiManager
import config.ConfigCache
import config.ConfigManager
import config.ConfigProvider
import config.ConfigRepository
import core.CoreService
import data.Repository
import defaults.DefaultsProvider
import localization.LocaleManager
import localization.LocaleRepository
import localization.LocalizerProvider
import org.koin.core.scope.Scope
import persistence.PersistenceManager
import routes.RouteListProvider
import routes.RouteManager
import routes.RouteRepository
import session.SessionManager
import settings.SettingsManager
import settings.SettingsProvider
import settings.SettingsRepository
import settings.SettingsService
import sources.SourceManager
import sources.SourceProvider
import sources.SourceRepository
import storage.StorageCache
import storage.StorageRepository
import ui.ScreenModel
import viewmodel.ConfigViewModel
import viewmodel.LocaleViewModel
import viewmodel.SettingsViewModel

/**
 * Definition lambdas chosen by index: each builds the class it is registered for from the scope.
 */
class Definitions(val index: Int) : Function2<Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        // p1 is the scope Koin passes; p2, the parameters, is never read.
        val scope = p1 as Scope
        // Indexes start at 2; 0, 1 and anything above 30 throw IllegalArgumentException.
        return when (index) {
            // StorageRepository's own argument is resolved from the scope, so its type must be
            // registered as well.
            2 -> StorageRepository(scope.get())
            3 -> StorageCache()
            4 -> PersistenceManager()
            5 -> SettingsManager()
            6 -> SettingsRepository()
            7 -> SettingsProvider(scope.get())
            8 -> SettingsService()
            9 -> SettingsViewModel()
            10 -> ConfigRepository()
            11 -> RouteManager()
            // Indexes 12, 19 and 26 each take a StorageRepository from the scope. For example, 19
            // builds ConfigProvider around it.
            12 -> DefaultsProvider(scope.get())
            13 -> ConfigViewModel()
            14 -> ConfigCache()
            15 -> SourceRepository()
            16 -> CoreService()
            17 -> SourceProvider()
            18 -> SourceManager()
            19 -> ConfigProvider(scope.get())
            20 -> ConfigManager()
            21 -> RouteRepository()
            22 -> RouteListProvider(scope.get())
            23 -> UiManager()
            24 -> LocaleManager()
            25 -> LocaleRepository()
            26 -> LocalizerProvider(scope.get())
            27 -> LocaleViewModel()
            28 -> ScreenModel()
            29 -> Repository()
            30 -> SessionManager()
            else -> throw IllegalArgumentException("No definition $index")
        }
    }
}
