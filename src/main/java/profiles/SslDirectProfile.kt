package profiles

/** SSH inside TLS to the server, with the given SNI and TLS version. */
class SslDirectProfile(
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
) : TunnelProfile(name, server, port, user, password)
