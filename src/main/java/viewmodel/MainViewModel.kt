/*
 * Holds the main screen's LiveData and writes two tokens to StorageRepository. Messages and routes
 * are wrapped in Event, so each is shown once. appConfig is read from SettingsProvider once, at
 * construction, and does not follow later changes to the stored settings.
 */
package viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.log.Logger2
import com.tencent.mmkv.MMKV
import config.AppConfig
import config.ConfigProvider
import defaults.DefaultsProvider
import localization.LocalizerProvider
import session.SessionManager
import settings.SettingsProvider
import storage.StorageRepository

/**
 * The main screen's state: the app settings, the lock and the messages and routes to show.
 */
class MainViewModel(
    application: Application,
    val mmkv: MMKV,
    val localizerProvider: LocalizerProvider,
    val settingsProvider: SettingsProvider,
    val configProvider: ConfigProvider,
    val defaultsProvider: DefaultsProvider,
    val sessionManager: SessionManager,
    val storage: StorageRepository,
    val logger: Logger2,
) : AndroidViewModel(application) {
    val appConfig = MutableLiveData<AppConfig?>(settingsProvider.settings())
    val unlockEvent = MutableLiveData<Event<Any>>()
    val loading = MutableLiveData(false)
    val loadingMessage = MutableLiveData<Event<String>>()
    val errorMessage = MutableLiveData<Event<String>>()
    val successMessage = MutableLiveData<Event<String>>()
    val infoMessage = MutableLiveData<Event<String>>()
    val warningMessage = MutableLiveData<Event<String>>()
    val route = MutableLiveData<Event<String>>()

    fun updateLoading(on: Boolean) {
        // Uses setValue, so call it only from the main thread.
        loading.value = on
    }

    // The messaging token is kept for the sync worker and the server pages.
    fun sendFcmToken(token: String) = storage.put(FCM_TOKEN, token)

    /**
     * Like sendFcmToken, it overwrites any token stored earlier under its key.
     */
    fun setSecretToken(token: String) = storage.put(SECRET_TOKEN, token)

    companion object {
        const val FCM_TOKEN = "FCM_TOKEN"
        const val SECRET_TOKEN = "SECRET_TOKEN"
    }
}
