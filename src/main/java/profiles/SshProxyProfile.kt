package profiles

/** SSH through an HTTP proxy, the payload sent to the proxy. */
class SshProxyProfile(
    name: String,
    server: String,
    port: Int,
    user: String,
    password: String,
    val dns1: String,
    val dns2: String,
    val udpProxy: Boolean,
    val cdnData: List<String>,
    val udpRange: List<Int>,
    val payload: String,
    val proxyHost: String,
    val proxyPort: Int,
) : TunnelProfile(name, server, port, user, password)
