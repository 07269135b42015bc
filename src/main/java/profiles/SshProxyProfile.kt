package profiles

/** SSH through an HTTP proxy, the payload sent to the proxy. */
class SshProxyProfile(
    name: String,
    server: String,
    port: Int,
    user: String,
    password: String,
    override val dns1: String,
    override val dns2: String,
    override val udpProxy: Boolean,
    val cdnData: List<String>,
    override val udpRange: List<Int>,
    override val payload: String,
    override val proxyHost: String,
    override val proxyPort: Int,
) : TunnelProfile(name, server, port, user, password)
