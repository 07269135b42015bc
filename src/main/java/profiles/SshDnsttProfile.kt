package profiles

/** SSH carried over DNS by the DNSTT engine (started from VpnServiceManager.start). */
class SshDnsttProfile(
    name: String,
    server: String,
    port: Int,
    user: String,
    password: String,
    override val dns1: String,
    override val dns2: String,
    override val udpProxy: Boolean,
    override val udpRange: List<Int>,
) : TunnelProfile(name, server, port, user, password)
