/*
 * Serves as jsch's SocketFactory for one profile. createSocket builds the transport in layers:
 * plain TCP to the server or proxy, then optional TLS, then an optional payload exchange. jsch
 * then speaks SSH over the streams this class returns. primaryCallback's tunnel supplies the VPN
 * service, whose protect keeps this socket out of the tunnel itself.
 */
package tunneling

import com.jcraft.jsch.SocketFactory
import events.TunnelCallback
import profiles.TunnelProfile
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import java.security.cert.X509Certificate
import javax.net.ssl.SNIHostName
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import javax.net.ssl.X509TrustManager

/**
 * The client side of one tunnel, linked back to it through its two callbacks: it opens the SSH
 * connection's socket the way the profile's mode says.
 */
class TunnelClient(private val profile: TunnelProfile) : SocketFactory {
    var primaryCallback: TunnelCallback? = null
    var secondaryCallback: TunnelCallback? = null

    // To server:port or to the proxy, kept out of the VPN; TLS for SSL modes; then the payload.
    override fun createSocket(host: String, port: Int): Socket {
        val proxyHost = profile.proxyHost
        // With a proxy, the socket goes to proxyHost:proxyPort, and the host and port that jsch
        // passes in are not used.
        val address = if (proxyHost != null) InetSocketAddress(proxyHost, profile.proxyPort) else InetSocketAddress(host, port)
        var socket = Socket().apply {
            connect(address, TIMEOUT)
            // The read timeout stays on the socket, so it also limits the wait for the payload's
            // answer.
            soTimeout = TIMEOUT
        }
        // protect is skipped while no callback, tunnel or service is set.
        primaryCallback?.tunnel?.service?.protect(socket)
        profile.sni?.let { sni ->
            socket = (trustAll.socketFactory.createSocket(socket, sni, socket.port, true) as SSLSocket).apply {
                // Reached only with a non-null sni. An empty sni still gives TLS but sends no
                // server name, and closing the TLS socket also closes the plain one beneath it.
                sslParameters = sslParameters.apply {
                    if (sni.isNotEmpty()) serverNames = listOf(SNIHostName(sni))
                    // A tls value such as "TLSv1.2" limits the handshake to that one version; an
                    // empty value keeps the defaults.
                    if (profile.tls.isNotEmpty()) protocols = arrayOf(profile.tls)
                }
                // Shaking hands here makes a TLS failure throw from createSocket rather than from
                // jsch's first read.
                startHandshake()
            }
        }
        // A blank payload sends nothing, and jsch starts SSH at once.
        if (profile.payload.isNotBlank()) {
            socket.getOutputStream().apply { write(profile.payload.toByteArray()); flush() }
            // The answer's head is read off up to its blank line.
            val input = socket.getInputStream()
            var last = 0
            while (last != 0x0d0a0d0a) {
                val byte = input.read()
                if (byte < 0) throw IOException("Sem resposta ao payload")
                // last keeps only the newest four bytes, because older bytes shift out of the Int.
                // The loop therefore stops right after the four bytes that end the head and leaves
                // everything after them for SSH.
                last = (last shl 8) or byte
            }
        }
        return socket
    }

    override fun getInputStream(socket: Socket) = socket.getInputStream()

    override fun getOutputStream(socket: Socket) = socket.getOutputStream()

    companion object {
        // How long connecting, the payload's answer, the login and a SOCKS target's channel may take (ms).
        const val TIMEOUT = 15000

        // No certificate check, as there is none for the SSH host key.
        private val trustAll = SSLContext.getInstance("TLS").apply {
            init(null, arrayOf(object : X509TrustManager {
                override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {}
                override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {}
                override fun getAcceptedIssuers() = arrayOf<X509Certificate>()
            }), null)
        }
    }
}
