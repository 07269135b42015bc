/*
 * Serves a local SOCKS5 proxy for one tunnel. start binds a free loopback port and accepts
 * connections on a daemon thread. Each client gets its own daemon thread, which reads the CONNECT
 * request and then gives both socket streams to a JSch direct-tcpip channel that carries the data.
 * close only closes the listening socket.
 */
package handlers

import com.jcraft.jsch.ChannelDirectTCPIP
import com.jcraft.jsch.Session
import tunneling.TunnelClient
import java.io.DataInputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import kotlin.concurrent.thread

/**
 * One of a tunnel's two traffic handlers (channel 1 primary, 2 secondary): a SOCKS5 port on 127.0.0.1
 * whose connections go out through the SSH session.
 */
class TrafficHandler(val channel: Int) {
    /**
     * Written by start and read from other threads, so it is volatile.
     */
    @Volatile
    private var server: ServerSocket? = null

    /**
     * Stays 0 until start has run.
     */
    val port get() = server?.localPort ?: 0

    // Opens the port; each connection is served on its own thread until the port is closed.
    fun start(session: Session) {
        // Port 0 lets the system choose a free port; the backlog is 50, and only loopback clients
        // can connect.
        val socket = ServerSocket(0, 50, InetAddress.getByAddress(byteArrayOf(127, 0, 0, 1))).also { server = it }
        thread(isDaemon = true) {
            // accept throws once the socket is closed, and runCatching turns that into the end of
            // the loop.
            runCatching { while (true) socket.accept().let { thread(isDaemon = true) { serve(session, it) } } }
        }
    }

    // SOCKS5 CONNECT without authentication; the target is reached through a direct-tcpip channel.
    private fun serve(session: Session, client: Socket) = runCatching {
        val input = DataInputStream(client.getInputStream())
        val output = client.getOutputStream()
        // The version and the methods offered; the answer is "no authentication".
        input.readUnsignedByte()
        input.readFully(ByteArray(input.readUnsignedByte()))
        output.write(byteArrayOf(5, 0))
        // The request: version, command, reserved, then the address by its type and the port.
        input.readFully(ByteArray(3))
        // Type 1 is IPv4 and 4 is IPv6; any other type is read as a length-prefixed domain name.
        val host = when (input.readUnsignedByte()) {
            1 -> InetAddress.getByAddress(ByteArray(4).also { input.readFully(it) }).hostAddress
            4 -> InetAddress.getByAddress(ByteArray(16).also { input.readFully(it) }).hostAddress
            else -> String(ByteArray(input.readUnsignedByte()).also { input.readFully(it) })
        }
        val port = input.readUnsignedShort()
        // The reply goes first, so that nothing the target sends can come before it.
        output.write(byteArrayOf(5, 0, 0, 1, 0, 0, 0, 0, 0, 0))
        (session.getStreamForwarder(host, port) as ChannelDirectTCPIP).apply {
            setInputStream(input)
            setOutputStream(output)
            connect(TunnelClient.TIMEOUT)
        }
    }.onFailure { client.close() }

    fun close() {
        server?.close()
    }
}
