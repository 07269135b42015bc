package profiles

/** SSH carried over DNS by the DNSTT engine (started from VpnServiceManager.start). */
class SshDnsttProfile(
    name: String,
    server: String,
    port: Int,
    user: String,
    password: String,
    val dns1: String,
    val dns2: String,
    val udpProxy: Boolean,
    val udpRange: List<Int>,
) : TunnelProfile(name, server, port, user, password)
