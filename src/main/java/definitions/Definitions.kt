package definitions

import android.app.Application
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
        val scope = p1 as Scope
        return when (index) {
            2 -> StorageRepository(scope.get())
            3 -> StorageCache(scope.get())
            4 -> PersistenceManager(scope.get())
            5 -> SettingsManager(scope.get())
            6 -> SettingsRepository(scope.get())
            7 -> SettingsProvider(scope.get())
            8 -> SettingsService(scope.get())
            9 -> SettingsViewModel(scope.get())
            10 -> ConfigRepository(scope.get())
            11 -> RouteManager(scope.get())
            12 -> DefaultsProvider(scope.get())
            13 -> ConfigViewModel(scope.get())
            14 -> ConfigCache(scope.get())
            15 -> SourceRepository(scope.get())
            16 -> CoreService(scope.get<Application>())
            17 -> SourceProvider(scope.get())
            18 -> SourceManager(scope.get())
            19 -> ConfigProvider(scope.get())
            20 -> ConfigManager(scope.get())
            21 -> RouteRepository(scope.get())
            22 -> RouteListProvider(scope.get())
            23 -> UiManager(scope.get<Application>())
            24 -> LocaleManager(scope.get())
            25 -> LocaleRepository(scope.get())
            26 -> LocalizerProvider(scope.get())
            27 -> LocaleViewModel(scope.get())
            28 -> ScreenModel()
            29 -> Repository(scope.get())
            30 -> SessionManager(scope.get())
            else -> throw IllegalArgumentException("No definition $index")
        }
    }
}
