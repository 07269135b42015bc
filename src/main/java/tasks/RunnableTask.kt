/*
 * Runs one of two jobs on a thread, chosen by kind. Kind 7 takes VpnServiceManager.tunnel through
 * the login, reports CONNECTED, AUTH_ERROR or DISCONNECTED to the service, and then watches the
 * connection under the shared ThreadGuard. Kind 10 tears a TunnelConnection down. Any other kind
 * does nothing.
 */
package tasks

import app.log.Logger2
import com.velrifen.service.DtVpnService
import com.velrifen.service.VpnServiceManager
import events.ConnectionState
import tunneling.TunnelClient
import tunneling.TunnelConnection

/** A thread body chosen by kind; the type of target depends on kind. */
class RunnableTask(private val target: Any, private val kind: Int) : Runnable {

    override fun run() {
        when (kind) {
            // Stops a replaced, disconnected or dropped tunnel: its SSH connection, SOCKS port and VPN
            // interface close.
            10 -> (target as TunnelConnection).run {
                // Each close is skipped when its part was never set, so a half-built tunnel can
                // also be torn down.
                connection?.close()
                primaryHandler?.close()
                vpnInterface?.close()
            }
            // The service's worker: logs the current tunnel in, then watches it.
            7 -> connectTunnel(target as DtVpnService)
        }
    }

    private fun connectTunnel(service: DtVpnService) {
        // With no current tunnel, profile or connection, the worker ends without changing any
        // state or reporting.
        val tunnel = VpnServiceManager.tunnel ?: return
        val profile = tunnel.profile ?: return
        val connection = tunnel.connection ?: return
        tunnel.state = ConnectionState.CONNECTING
        Logger2.log("Conectando a ${profile.server}:${profile.port}")
        val result = try {
            // The TunnelClient is the socket factory, so the proxy, TLS and payload steps all
            // happen inside connect; a false result means the server refused the login.
            if (!connection.connect(profile.user, profile.password, TunnelClient.TIMEOUT, tunnel.client!!)) "AUTH_ERROR" else {
                // Logged in: the session serves a local SOCKS port, and the VPN interface's packets go there.
                tunnel.primaryHandler!!.start(connection.session!!.jsch)
                service.startInterface(tunnel)
                "CONNECTED"
            }
        } catch (e: Exception) {
            Logger2.log("Falha na conexão: ${e.message}")
            RunnableTask(tunnel, 10).run()
            "DISCONNECTED"
        }
        // A tunnel stopped or replaced meanwhile reports nothing; it is closed.
        if (tunnel.state == ConnectionState.STOPPED || VpnServiceManager.tunnel !== tunnel) {
            // The check comes after connect returns because the tunnel may be stopped or replaced
            // while connect blocks.
            RunnableTask(tunnel, 10).run()
            return
        }
        // AUTH_ERROR and DISCONNECTED both end as STOPPED; for example, a refused password gives
        // state STOPPED and report("AUTH_ERROR").
        tunnel.state = if (result == "CONNECTED") ConnectionState.CONNECTED else ConnectionState.STOPPED
        if (result == "AUTH_ERROR") Logger2.log("Falha na autenticação")
        if (result == "CONNECTED") Logger2.log("Conectado")
        service.report(result)
        if (result != "CONNECTED") return

        // Watches until the connection drops; connect() ends the watch by clearing the guard and
        // interrupting this thread.
        val guard = VpnServiceManager.threadGuard
        // Recording the thread lets connect() interrupt the sleep below, and running must be true
        // before the loop starts or the loop exits at once.
        guard.thread = Thread.currentThread()
        guard.running = true
        try {
            // Polls every 500 ms, so a dropped connection is noticed within about half a second.
            while (guard.running && connection.isConnected) Thread.sleep(500)
        } catch (e: InterruptedException) {
            // An interrupted sleep ends the watch without telling any listener.
            return
        }
        // If running is still true, the connection fell by itself rather than being ended by
        // connect(), so only then are the listeners told.
        if (guard.running) connection.connectionLost()
    }
}
