/*
 * Holds one tunnel's server and SSH login, plus the DNS and UDP settings that each mode must
 * supply. Subclasses override the transport properties below, and TunnelClient reads them to
 * choose between a proxy or a direct connection, TLS or plain TCP, and whether to send a payload.
 * createClient ties a profile to its own socket factory.
 */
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
    abstract val dns1: String
    abstract val dns2: String
    abstract val udpProxy: Boolean
    abstract val udpRange: List<Int>

    // The transport: a mode without a proxy goes to server:port, one without an SNI has no TLS.
    open val proxyHost: String? get() = null
    open val proxyPort: Int get() = 0
    /**
     * A null sni is what turns TLS off in TunnelClient; an empty sni still gives TLS, only without
     * a server name.
     */
    open val sni: String? get() = null
    open val tls: String get() = ""
    open val payload: String get() = ""

    // Each tunnel gets its own client; VpnServiceManager.connect sets its callbacks.
    fun createClient() = TunnelClient(this)
}
