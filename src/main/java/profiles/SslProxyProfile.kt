package profiles

/** SSH inside TLS through an HTTP proxy, with SNI, TLS version and payload. */
class SslProxyProfile(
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
    val sni: String,
    val tls: String,
    val proxyHost: String,
    val proxyPort: Int,
    val payload: String,
) : TunnelProfile(name, server, port, user, password)
