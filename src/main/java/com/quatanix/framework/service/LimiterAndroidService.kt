/*
 * Keeps the connection limiter running as a foreground service. Each start command makes sure the
 * notification channel exists and then posts an ongoing notification. Binding to the service is
 * not supported.
 */
package com.quatanix.framework.service

import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.quatanix.R
import compat.ServiceStarter

/** The connection limiter's service. ServiceStarter starts it in the foreground on API 26+. */
class LimiterAndroidService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    // A service started with startForegroundService must call startForeground, with its
    // notification on the QUATANIX_ID channel.
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Notification channels exist only from API 26; on older versions NotificationCompat
        // ignores the channel id given to the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = ServiceStarter.createChannel()
            ServiceStarter.prepareChannel(channel)
            ServiceStarter.configureChannel(channel)
            (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(channel)
        }
        val notification = NotificationCompat.Builder(this, "QUATANIX_ID")
            .setSmallIcon(R.drawable.ic_status_active)
            .setContentTitle("Limitador de conexões ativo")
            .setOngoing(true)
            .build()
        // The id is fixed, so repeated start commands replace the same notification.
        startForeground(1664, notification)
        // If the process is killed, the system does not recreate this service.
        return START_NOT_STICKY
    }
}
