/*
 * A mutable record of one tunnel's parts, shared by the service, the worker and the teardown.
 * Every part starts null and state starts as STOPPED. RunnableTask's kind 10 closes connection,
 * primaryHandler and vpnInterface.
 */
package tunneling

import android.os.ParcelFileDescriptor
import app.log.Logger2
import com.velrifen.service.DtVpnService
import events.ConnectionState
import handlers.TrafficHandler
import profiles.TunnelProfile
import ssh.SshConnection

/** One tunnel: its profile, client and SSH connection; VpnServiceManager.connect fills it in. */
class TunnelConnection {
    var service: DtVpnService? = null
    var logger: Logger2? = null
    /**
     * The worker returns early when profile or connection is still null.
     */
    var profile: TunnelProfile? = null
    var client: TunnelClient? = null
    var connection: SshConnection? = null

    // Read by other threads: STOPPED tells the worker and the listener the tunnel is over.
    @Volatile
    var state = ConnectionState.STOPPED
    var primaryHandler: TrafficHandler? = null
    var secondaryHandler: TrafficHandler? = null

    // The VPN interface DtVpnService built for this tunnel (null where establish() gives none).
    var vpnInterface: ParcelFileDescriptor? = null
}
