/*
 * Picks the VPN engine by the launcher's kind and hands it the request as JSON from toJson. Kind
 * 21 starts OpenVpnEngine and 22 starts V2RayEngine; any other kind throws, but only when launch
 * runs, not at construction.
 */
package protocol

import android.content.Context
import engines.OpenVpnEngine
import engines.V2RayEngine
import launcher.LaunchRequest
import launcher.ServiceLauncher

/** Kind 21: OpenVPN modes, kind 22: V2Ray; each engine gets the same JSON the VPN service reads. */
class ProtocolLauncher(private val kind: Int) : ServiceLauncher {

    override fun launch(context: Context, request: LaunchRequest) {
        when (kind) {
            21 -> OpenVpnEngine.start(context, request.toJson())
            22 -> V2RayEngine.start(context, request.toJson())
            else -> throw IllegalArgumentException("Unknown launcher kind: $kind")
        }
    }
}
