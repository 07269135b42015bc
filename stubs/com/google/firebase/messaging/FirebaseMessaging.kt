// Stand-in for Firebase Cloud Messaging (a push service behind Google's servers): the calls the app
// makes, with a token made locally.
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import java.util.UUID

class FirebaseMessaging private constructor() {
    var deliveryMetricsExported = false
    var notificationDelegation = false
    val topics = mutableSetOf<String>()
    private var currentToken: String? = null

    val token: Task<String>
        @Synchronized get() = Task(currentToken ?: UUID.randomUUID().toString().also { currentToken = it })

    fun setDeliveryMetricsExportToBigQuery(enable: Boolean) {
        deliveryMetricsExported = enable
    }

    fun setNotificationDelegationEnabled(enable: Boolean): Task<Void?> {
        notificationDelegation = enable
        return Task(null)
    }

    // The next token asked for is a new one.
    @Synchronized
    fun deleteToken(): Task<Void?> {
        currentToken = null
        return Task(null)
    }

    fun subscribeToTopic(topic: String): Task<Void?> {
        topics.add(topic)
        return Task(null)
    }

    companion object {
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance() = instance
    }
}
