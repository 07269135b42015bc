package profiles

/** SSH straight to the server, the payload sent first. */
class SshDirectProfile(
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
) : TunnelProfile(name, server, port, user, password)
