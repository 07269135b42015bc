/*
 * Gson maps this class and its nested Auth, Host, Dns and Payload to JSON, using the
 * SerializedName names where they are given. The default values make a blank SSH_DIRECT profile.
 * The required checks report which login field is still blank for the chosen mode.
 */
package servers

import com.google.gson.annotations.SerializedName

/**
 * A server configuration, stored as JSON and handed to the VPN service as its "config" object; the
 * JSON names are the ones VpnServiceManager.start reads.
 */
class ServerProfile(
    var name: String = "",
    var mode: Mode = Mode.SSH_DIRECT,
    var sorter: Int = 0,
    var auth: Auth = Auth(),
    var server: Host = Host(),
    @SerializedName("dns_server") var dnsServer: Dns = Dns(),
    @SerializedName("config_payload") var configPayload: Payload = Payload(),
    @SerializedName("udp_ports") var udpPorts: List<Int> = emptyList(),
    var proxy: Host? = null,
    @SerializedName("tls_version") var tlsVersion: String = "",
) {
    /**
     * Gson writes a mode as its constant name, so renaming a constant stops stored profiles that
     * use the old name from reading back as that mode.
     */
    enum class Mode { SSH_DIRECT, SSH_PROXY, SSH_DNSTT, SSL_DIRECT, SSL_PROXY, OVPN_PROXY, OVPN_SSL, OVPN_SSL_PROXY, V2RAY }

    class Auth(
        var username: String? = null,
        var password: String? = null,
        @SerializedName("v2ray_uuid") var v2rayUUID: String? = null,
    )

    class Host(var host: String = "", var port: Int = 0)

    class Dns(var dns1: String = "", var dns2: String = "")

    class Payload(var payload: String = "", var sni: String = "")

    // V2Ray authenticates by UUID alone; every other mode needs a username and a password.
    fun requiredUsername() = mode != Mode.V2RAY && auth.username.isNullOrBlank()

    /**
     * True when a profile in any mode but V2RAY has a null, empty or whitespace-only password.
     */
    fun requiredPassword() = mode != Mode.V2RAY && auth.password.isNullOrBlank()

    /**
     * The mirror of the two checks above: only V2RAY needs a UUID, and only a blank one makes this
     * true.
     */
    fun requiredUuid() = mode == Mode.V2RAY && auth.v2rayUUID.isNullOrBlank()

    /**
     * Gives three lines: the name, the mode's constant name, and host:port; a default profile
     * gives "\nSSH_DIRECT\n:0".
     */
    fun pretty() = "$name\n$mode\n${server.host}:${server.port}"
}
