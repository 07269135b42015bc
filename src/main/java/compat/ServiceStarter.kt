/*
 * Starts services through ContextCompat and builds the single notification channel they post to.
 * On API 26 and above a caller creates the channel, fills it in with prepareChannel and
 * configureChannel, and then registers it, as LimiterAndroidService does.
 */
package compat

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat

/** Starts the app's services and builds their "QUATANIX_ID" notification channel. */
object ServiceStarter {

    // From API 26 a service is started in the foreground and must then call startForeground;
    // ContextCompat falls back to startService on older versions.
    @JvmStatic
    fun start(context: Context, intent: Intent) = startForegroundService(context, intent)

    /**
     * Can also be called on its own; start is only a shorter name for it.
     */
    @JvmStatic
    fun startForegroundService(context: Context, intent: Intent) =
        ContextCompat.startForegroundService(context, intent)

    /**
     * Importance is set here at creation and again by configureChannel; only settings made before
     * the channel is registered take effect.
     */
    @RequiresApi(26)
    fun createChannel() = NotificationChannel("QUATANIX_ID", "VPN", NotificationManager.IMPORTANCE_LOW)

    // What the channel is for, and that its notifications show in full on the lock screen.
    @RequiresApi(26)
    fun prepareChannel(channel: NotificationChannel) {
        channel.description = "Estado da conexão VPN"
        channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
    }

    // A quiet status channel: low importance, no badge, sound or vibration.
    @RequiresApi(26)
    fun configureChannel(channel: NotificationChannel) {
        channel.importance = NotificationManager.IMPORTANCE_LOW
        channel.setShowBadge(false)
        // A null sound with null attributes makes the channel silent.
        channel.setSound(null, null)
        channel.enableVibration(false)
    }
}
