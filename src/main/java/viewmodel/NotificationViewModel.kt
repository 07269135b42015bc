/*
 * Subscribes the device to the "all" topic and publishes the current messaging token as a one-shot
 * Event. It saves notification data through a StorageRepository fetched from Koin's global
 * container, and messageFormatter starts out holding a ready formatter.
 */
package viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.google.firebase.messaging.FirebaseMessaging
import org.koin.core.context.GlobalContext
import storage.StorageRepository

/**
 * Push messaging: the tokens, the stored notification data and the formatter of shown messages.
 */
class NotificationViewModel(application: Application) : AndroidViewModel(application) {
    val fcmToken = MutableLiveData<Event<String>>()
    val secretToken = MutableLiveData<Event<String>>()
    val messageFormatter = MutableLiveData<MessageFormatter?>(MessageFormatter())

    // Subscribes to the app's topic and hands on the current token.
    fun subscribeToPushNotification() {
        val messaging = FirebaseMessaging.getInstance()
        messaging.subscribeToTopic(TOPIC)
        // The token arrives later through the Task; if fetching it fails, nothing is set.
        messaging.token.addOnSuccessListener { fcmToken.value = Event(it) }
    }

    /**
     * Needs Koin to have been started with a StorageRepository definition; otherwise get throws.
     */
    fun save(data: String) = GlobalContext.get().get<StorageRepository>().put(NOTIFICATION_DATA, data)

    companion object {
        const val TOPIC = "all"
        const val NOTIFICATION_DATA = "NOTIFICATION_DATA"
    }
}
