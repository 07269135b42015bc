/*
 * Runs the VPN side of a connection for VpnServiceManager and reads and writes its shared fields:
 * state, tunnel, receiver and service reference. Each start command either connects or
 * disconnects. startInterface builds the TUN device for the Tun2Socks engine, and report pushes
 * every state change to the notification and to the activity.
 */
package com.velrifen.service

import android.content.Intent
import android.net.VpnService
import app.log.Logger2
import engines.Tun2SocksEngine
import events.ConnectionState
import receiver.StatusReceiver
import tasks.RunnableTask
import tunneling.TunnelConnection
import java.lang.ref.SoftReference
import java.net.InetAddress

/** The VPN service: VpnServiceManager runs the connection, this reports and stops it. */
class DtVpnService : VpnService() {

    override fun onCreate() {
        super.onCreate()
        // Lets the manager call back into this service; the reference may be cleared under memory
        // pressure.
        VpnServiceManager.serviceRef = SoftReference(this)
    }

    // VpnServiceManager.start and the notification's disconnect action send the same intent: while a
    // tunnel is connecting or connected it stops it, otherwise it connects.
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Any other state string, including one never set, starts a new connection.
        if (VpnServiceManager.state == "CONNECTING" || VpnServiceManager.state == "CONNECTED") {
            disconnect()
        } else {
            VpnServiceManager.connect()
        }
        // A restarted process has no profile to connect with, so the service is not restarted.
        return START_NOT_STICKY
    }

    // The receiver was registered on this service; a later service registers its own.
    override fun onDestroy() {
        // runCatching absorbs the exception unregisterReceiver throws for a receiver that is not
        // registered here.
        VpnServiceManager.statusReceiver?.let { runCatching { unregisterReceiver(it) } }
        VpnServiceManager.statusReceiver = null
        super.onDestroy()
    }

    // Called by VpnServiceManager.connect once the new tunnel is published.
    fun onTunnelCreated() {
        StatusReceiver.tellActivity(this, "state", VpnServiceManager.state)
    }

    // Builds the VPN interface for all traffic, with the profile's DNS servers, and hands it, the
    // tunnel's SOCKS port and the UDP settings to the packet engine.
    fun startInterface(tunnel: TunnelConnection) {
        // Without a profile nothing is built and the tunnel gets no interface.
        val profile = tunnel.profile ?: return
        val builder = Builder().setSession(profile.name)
            .addAddress(InetAddress.getByAddress(byteArrayOf(10, 0, 0, 2)), 32)
            .addRoute(InetAddress.getByAddress(ByteArray(4)), 0)
        // Blank entries are skipped; getByName also resolves a host name given instead of an
        // address.
        listOf(profile.dns1, profile.dns2).filter { it.isNotBlank() }.forEach { builder.addDnsServer(InetAddress.getByName(it)) }
        // establish returns null when the app has not been prepared with VpnService.prepare.
        tunnel.vpnInterface = builder.establish()
        // primaryHandler must be set and started, because its port is the local SOCKS5 listener
        // the engine forwards traffic to.
        Tun2SocksEngine.start(tunnel.vpnInterface, tunnel.primaryHandler!!.port, profile.udpProxy, profile.udpRange)
    }

    // Stops the current tunnel (its connection closes on its own thread) and reports DISCONNECTED.
    fun disconnect() {
        VpnServiceManager.tunnel?.let { tunnel ->
            tunnel.state = ConnectionState.STOPPED
            Thread(RunnableTask(tunnel, 10)).start()
        }
        // Cleared at once, so a TunnelListener callback from the old tunnel finds it is no longer
        // current and stays quiet.
        VpnServiceManager.tunnel = null
        Logger2.log("Desconectado")
        report("DISCONNECTED")
    }

    // Sets the connection state, shows it in the notification and tells the activity.
    fun report(state: String) {
        VpnServiceManager.state = state
        VpnServiceManager.updateNotification()
        StatusReceiver.tellActivity(this, "state", state)
    }
}
