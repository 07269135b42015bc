package profiles

/** SSH inside TLS to the server, with the given SNI and TLS version. */
class SslDirectProfile(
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
) : TunnelProfile(name, server, port, user, password)
