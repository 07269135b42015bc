/*
 * Keeps the VPN's process-wide state in one singleton and drives it. start parses a JSON config
 * into one of five tunnel profiles, starts the DNSTT engine for that mode, then launches
 * DtVpnService. connect registers a status receiver once, retires any earlier tunnel on a
 * background thread, wires a fresh TunnelConnection from the current profile and replaces the
 * worker thread. updateNotification turns the shared state string into the foreground notification
 * and reuses one builder. The service is reached through a soft reference, and both connect and
 * updateNotification do nothing once it is cleared; connect builds nothing unless start has
 * already set profile.
 */
package com.velrifen.service

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.graphics.drawable.IconCompat
import com.quatanix.R
import com.google.gson.Gson
import com.google.gson.JsonObject
import compat.ServiceStarter
import dnstt.DnsttBridge
import events.ConnectionState
import events.TunnelCallback
import events.TunnelListener
import handlers.TrafficHandler
import json.parseCdns
import json.parseUdpPorts
import app.log.Logger2
import profiles.SshDirectProfile
import profiles.SshDnsttProfile
import profiles.SshProxyProfile
import profiles.SslDirectProfile
import profiles.SslProxyProfile
import profiles.TunnelProfile
import receiver.StatusReceiver
import ssh.SshConnection
import tasks.RunnableTask
import threading.ThreadGuard
import tunneling.TunnelConnection
import java.lang.ref.SoftReference
import java.util.Vector

object VpnServiceManager {
    /**
     * The referent can be cleared, so every use goes through get() and either returns early or
     * skips the call.
     */
    var serviceRef: SoftReference<DtVpnService>? = null
    /**
     * Set by start and read by connect to build the tunnel; updateNotification uses its name only
     * when the builder is first created.
     */
    var profile: TunnelProfile? = null
    /**
     * The live tunnel; connect marks the old one STOPPED and hands it off before replacing it.
     */
    var tunnel: TunnelConnection? = null
    /**
     * Built once and then only updated, so the disconnect action and priority are added a single
     * time.
     */
    var notificationBuilder: NotificationCompat.Builder? = null

    /**
     * Non-null after the first connect, which keeps later connects from registering the receiver
     * again.
     */
    var statusReceiver: StatusReceiver? = null

    var workerThread: Thread? = null
    /**
     * One logger instance is given to every tunnel that connect creates.
     */
    val logger = Logger2()
    val threadGuard = ThreadGuard()

    /**
     * Must be one of the four keys in updateNotification's text map, or the notification text
     * becomes null.
     */
    var state: String = "DISCONNECTED"
    var serviceActive = true

    // ========================================================================
    // Lógica de Notificação
    // ========================================================================
    fun updateNotification() {
        // Returns silently if the service is gone, leaving any shown notification as it was.
        val service = serviceRef?.get() ?: return

        // Below Android O there are no channels, so the id is empty and the builder ignores it.
        val channelId = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ServiceStarter.createChannel().also {
                ServiceStarter.prepareChannel(it)
                ServiceStarter.configureChannel(it)
                (serviceRef?.get()?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(it)
            }
            "QUATANIX_ID"
        } else { "" }

        // The title is fixed from the profile at this point, so a later profile change does not
        // change it.
        if (notificationBuilder == null) {
            notificationBuilder = NotificationCompat.Builder(service, channelId).apply {
                setContentTitle(profile?.name)
                setOnlyAlertOnce(true)
            }

            val context = serviceRef?.get()
            // Tapping the action sends a plain start intent to DtVpnService; FLAG_CANCEL_CURRENT
            // replaces any earlier PendingIntent with the same request code.
            val disconnectIntent = PendingIntent.getService(
                context, 0, Intent(context, DtVpnService::class.java), PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            val disconnectText = context?.getString(R.string.desconectar)
            val disconnectAction = NotificationCompat.Action(
                IconCompat.createWithResource(service, R.drawable.ic_disconnect),
                disconnectText,
                disconnectIntent,
            )
            notificationBuilder?.addAction(disconnectAction)
            notificationBuilder?.setPriority(NotificationCompat.PRIORITY_HIGH)
        }

        val mainIntent = Intent().apply {
            // The activity is named by a string, so an error in this name only shows up when the
            // notification is tapped.
            setClassName(service, "com.quatanix.presentation.ui.MainActivity")
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        }

        notificationBuilder?.setContentIntent(PendingIntent.getActivity(
            service,
            0,
            mainIntent,
            PendingIntent.FLAG_IMMUTABLE
        ))

        // Controls both the icon and whether a running timer is shown.
        val isConnected = state == "CONNECTED"
        notificationBuilder?.apply {
            // For example, "AUTH_ERROR" shows "FALHA NA AUTENTICAÇÃO"; a state outside the map
            // gives null and clears the text.
            setContentText(mapOf(
                "CONNECTED" to "CONECTADO",
                "DISCONNECTED" to "DESCONECTADO",
                "AUTH_ERROR" to "FALHA NA AUTENTICAÇÃO",
                "CONNECTING" to "CONECTANDO...",
            )[state])
            setSmallIcon(if (isConnected) R.drawable.ic_status_active else R.drawable.ic_status_inactive)
            setUsesChronometer(isConnected)
            setOngoing(true)
        }
        // Reset on every call, so with the chronometer on, the shown time counts from the latest
        // update and not from when the connection began.
        notificationBuilder?.setWhen(System.currentTimeMillis())

        notificationBuilder?.build()?.let { notification ->
            val manager = service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Promoting the service and then posting under the same id keeps a single notification
            // that is refreshed in place.
            service.startForeground(1663, notification)
            notificationBuilder?.build()?.let { manager.notify(1663, it) }
        }
    }

    // ========================================================================
    // Lógica de Conexão (Fluxo Principal)
    // ========================================================================
    fun connect() {
        val service = serviceRef?.get() ?: return

        if (statusReceiver == null) {
            statusReceiver = StatusReceiver(serviceRef)
            // Android 14 (API 34) and later require an export flag for runtime receiver
            // registration, so the flag overload is used there.
            IntentFilter("DT_ACTION_SERVICE").also { if (Build.VERSION.SDK_INT >= 34) service.registerReceiver(statusReceiver, it, 4) else service.registerReceiver(statusReceiver, it) }
        }

        // The CONNECTING notification is shown before any teardown; if profile is null nothing
        // more happens and the state stays CONNECTING.
        state = "CONNECTING"
        updateNotification()

        tunnel?.let { previousTunnel ->
            previousTunnel.state = ConnectionState.STOPPED
            // The old tunnel is handled on its own thread, so connect does not wait for it to
            // close.
            Thread(RunnableTask(previousTunnel, 10)).start()
        }

        profile?.let { tunnelProfile ->
            val newTunnel = TunnelConnection()
            newTunnel.service = service
            newTunnel.logger = logger
            newTunnel.profile = tunnelProfile
            val client = tunnelProfile.createClient()
            newTunnel.client = client
            val connection = SshConnection(tunnelProfile.server, tunnelProfile.port)
            newTunnel.connection = connection
            // Starts as STOPPED; the callbacks and listener attached below take it from there.
            newTunnel.state = ConnectionState.STOPPED
            // Both slots get separate callback objects that share the same tunnel.
            client.primaryCallback = TunnelCallback(newTunnel)
            client.secondaryCallback = TunnelCallback(newTunnel)
            val listener = TunnelListener(newTunnel)

            // Registra o ouvinte e repassa uma cópia da lista aos componentes já criados
            synchronized(connection) {
                connection.monitors.addElement(listener)
                // Transport and session get a snapshot copy, so listeners added to
                // connection.monitors later reach them only if copied again.
                val transport = connection.transport
                if (transport != null) {
                    val monitors = connection.monitors
                    synchronized(transport) {
                        // Assigned under the transport's own lock as well, in addition to the
                        // connection lock held here.
                        transport.monitors = monitors.clone() as Vector<*>
                    }
                }
                val session = connection.session
                if (session != null) {
                    session.monitors = connection.monitors.clone() as Vector<*>
                }
            }

            // Published only after the client, connection and listener are wired, so readers of
            // tunnel see a fully set up object.
            tunnel = newTunnel
            newTunnel.primaryHandler = TrafficHandler(1)
            newTunnel.secondaryHandler = TrafficHandler(2)

            serviceRef?.get()?.onTunnelCreated()
            // The old worker and the guard's thread are interrupted and cleared before the new
            // worker starts, so only one of each stays tracked.
            workerThread?.interrupt()
            threadGuard.running = false
            (threadGuard.thread as Thread?)?.interrupt()
            threadGuard.thread = null

            workerThread = Thread(RunnableTask(service, 7)).apply { start() }
        }
    }

    /**
     * Lets Java code call this as a static method on VpnServiceManager.
     */
    @JvmStatic
    fun start(context: Context, configData: String) {
        // Any missing key below makes its accessor fail on null, and a wrong JSON type makes it
        // throw; in both cases profile keeps its earlier value.
        val config: JsonObject = Gson().fromJson(configData, JsonObject::class.java)

        val configObj = config["config"].asJsonObject
        // Read for every mode, so even DNSTT configs must carry a cdns array and a ping boolean.
        val cdns = config["cdns"].asJsonArray
        val udpProxy = config["ping"].asBoolean

        val authObj = configObj["auth"].asJsonObject
        val dnsObj = configObj["dns_server"].asJsonObject
        val serverObj = configObj["server"].asJsonObject
        val mode = configObj["mode"].asString
        // Required in every mode, though SSH_DNSTT reads nothing from it.
        val payloadObj = configObj["config_payload"].asJsonObject

        // For example, mode "SSL_PROXY" also needs config.proxy.host/port, config_payload.sni and
        // payload, and config.tls_version.
        profile = when (mode) {
            "SSH_DIRECT" -> SshDirectProfile(
                name = configObj["name"].asString,
                server = serverObj["host"].asString,
                port = serverObj["port"].asInt,
                user = authObj["username"].asString,
                password = authObj["password"].asString,
                dns1 = dnsObj["dns1"].asString,
                dns2 = dnsObj["dns2"].asString,
                udpProxy = udpProxy,
                cdnData = cdns.parseCdns(),
                udpRange = configObj["udp_ports"].asJsonArray.parseUdpPorts(),
                payload = payloadObj["payload"].asString,
            )

            "SSH_PROXY" -> {
                val proxyObj = configObj["proxy"].asJsonObject
                SshProxyProfile(
                    name = configObj["name"].asString,
                    server = serverObj["host"].asString,
                    port = serverObj["port"].asInt,
                    user = authObj["username"].asString,
                    password = authObj["password"].asString,
                    dns1 = dnsObj["dns1"].asString,
                    dns2 = dnsObj["dns2"].asString,
                    udpProxy = udpProxy,
                    cdnData = cdns.parseCdns(),
                    udpRange = configObj["udp_ports"].asJsonArray.parseUdpPorts(),
                    payload = payloadObj["payload"].asString,
                    proxyHost = proxyObj["host"].asString,
                    proxyPort = proxyObj["port"].asInt,
                )
            }

            "SSL_DIRECT" -> SslDirectProfile(
                name = configObj["name"].asString,
                server = serverObj["host"].asString,
                port = serverObj["port"].asInt,
                user = authObj["username"].asString,
                password = authObj["password"].asString,
                dns1 = dnsObj["dns1"].asString,
                dns2 = dnsObj["dns2"].asString,
                udpProxy = udpProxy,
                cdnData = cdns.parseCdns(),
                udpRange = configObj["udp_ports"].asJsonArray.parseUdpPorts(),
                sni = payloadObj["sni"].asString,
                tls = configObj["tls_version"].asString,

            )

            "SSL_PROXY" -> {
                val proxyObj = configObj["proxy"].asJsonObject
                SslProxyProfile(
                    name = configObj["name"].asString,
                    server = serverObj["host"].asString,
                    port = serverObj["port"].asInt,
                    user = authObj["username"].asString,
                    password = authObj["password"].asString,
                    dns1 = dnsObj["dns1"].asString,
                    dns2 = dnsObj["dns2"].asString,
                    udpProxy = udpProxy,
                    cdnData = cdns.parseCdns(),
                    udpRange = configObj["udp_ports"].asJsonArray.parseUdpPorts(),

                    sni = payloadObj["sni"].asString,
                    tls = configObj["tls_version"].asString,
                    proxyHost = proxyObj["host"].asString,
                    proxyPort = proxyObj["port"].asInt,
                    payload = payloadObj["payload"].asString,
                )
            }

            "SSH_DNSTT" -> SshDnsttProfile(
                name = configObj["name"].asString,
                server = serverObj["host"].asString,
                port = serverObj["port"].asInt,
                user = authObj["username"].asString,
                password = authObj["password"].asString,
                dns1 = dnsObj["dns1"].asString,
                dns2 = dnsObj["dns2"].asString,
                udpProxy = udpProxy,
                udpRange = configObj["udp_ports"].asJsonArray.parseUdpPorts(),
            )

            else -> throw IllegalArgumentException("Invalid mode: $mode")
        }
        // O modo DNSTT exige a chamada reflexiva com o contexto e a configuração original
        if (profile is SshDnsttProfile) {
            // The bridge method is static (null receiver) and gets the raw config string, not the
            // parsed profile; profile is already updated when it runs.
            try {
                DnsttBridge.startMethod.invoke(null, context, configData)
            } catch (e: Exception) {
                // A DNSTT start failure stops the start here and reaches the caller with the
                // engine's own cause (invoke wraps it).
                throw e.cause ?: e
            }
        }

        // On O and later the service is started as a foreground service and must call
        // startForeground soon after starting; updateNotification makes that call.
        Intent(context, DtVpnService::class.java).also { intent ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ServiceStarter.startForegroundService(context, intent)
            } else {
                context.startService(intent)
            }

        }
    }


}
