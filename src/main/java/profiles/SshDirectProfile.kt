package profiles

/** SSH straight to the server, the payload sent first. */
class SshDirectProfile(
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
) : TunnelProfile(name, server, port, user, password)
