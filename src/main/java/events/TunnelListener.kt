package events

import app.log.Logger2
import com.velrifen.service.VpnServiceManager
import tunneling.TunnelConnection

/** Watches one tunnel's SSH connection: if it drops while the tunnel is current, it is DISCONNECTED. */
class TunnelListener(private val tunnel: TunnelConnection) {

    fun connectionLost() {
        // A tunnel that was stopped or replaced has nothing left to report.
        if (tunnel.state == ConnectionState.STOPPED || VpnServiceManager.tunnel !== tunnel) return
        tunnel.state = ConnectionState.STOPPED
        Logger2.log("Conexão perdida")
        tunnel.service?.report("DISCONNECTED")
    }
}
