package profiles

import tunneling.TunnelClient

/** A server to tunnel through, with the SSH login; the subclasses add each mode's settings. */
abstract class TunnelProfile(
    val name: String,
    val server: String,
    val port: Int,
    val user: String,
    val password: String,
) {
    // Each tunnel gets its own client; VpnServiceManager.connect sets its callbacks.
    fun createClient() = TunnelClient()
}
