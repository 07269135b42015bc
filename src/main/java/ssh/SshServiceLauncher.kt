/*
 * Starts the SSH and SSL tunnel modes by handing the request as JSON to VpnServiceManager.start.
 * Like ProtocolLauncher, it throws for any kind but 21, and only once launch runs.
 */
package ssh

import android.content.Context
import com.velrifen.service.VpnServiceManager
import launcher.LaunchRequest
import launcher.ServiceLauncher

/** Kind 21: SSH and SSL modes go to the VPN service through VpnServiceManager.start. */
class SshServiceLauncher(private val kind: Int) : ServiceLauncher {

    override fun launch(context: Context, request: LaunchRequest) {
        when (kind) {
            21 -> VpnServiceManager.start(context, request.toJson())
            else -> throw IllegalArgumentException("Unknown launcher kind: $kind")
        }
    }
}
