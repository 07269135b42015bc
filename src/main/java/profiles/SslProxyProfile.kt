package profiles

/** SSH inside TLS through an HTTP proxy, with SNI, TLS version and payload. */
class SslProxyProfile(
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
    override val sni: String,
    override val tls: String,
    override val proxyHost: String,
    override val proxyPort: Int,
    override val payload: String,
) : TunnelProfile(name, server, port, user, password)
