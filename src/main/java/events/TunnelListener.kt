/*
 * Reacts when a tunnel's SSH connection drops. A tunnel that is still current is marked stopped,
 * closed on the calling thread, logged and reported as disconnected.
 */
package events

import app.log.Logger2
import com.velrifen.service.VpnServiceManager
import tasks.RunnableTask
import tunneling.TunnelConnection

/** Watches one tunnel's SSH connection: if it drops while the tunnel is current, it is closed, DISCONNECTED. */
class TunnelListener(private val tunnel: TunnelConnection) {

    fun connectionLost() {
        // A tunnel that was stopped or replaced has nothing left to report.
        if (tunnel.state == ConnectionState.STOPPED || VpnServiceManager.tunnel !== tunnel) return
        // Set before closing, so a second call returns at the check above.
        tunnel.state = ConnectionState.STOPPED
        RunnableTask(tunnel, 10).run()
        Logger2.log("Conexão perdida")
        tunnel.service?.report("DISCONNECTED")
    }
}
