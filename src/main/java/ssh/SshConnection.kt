/*
 * Opens one jsch session to host:port over the socket that the given factory supplies, and logs in
 * by password. The same session is wrapped twice: as transport before the login, and as session
 * only once the login succeeds. Each wrapper takes a snapshot of monitors, and connectionLost
 * tells the listeners in the transport's snapshot. RunnableTask calls connect, then serves SOCKS
 * on session.jsch and polls isConnected.
 */
package ssh

import com.jcraft.jsch.JSch
import com.jcraft.jsch.JSchException
import com.jcraft.jsch.Session
import com.jcraft.jsch.SocketFactory
import events.TunnelListener
import java.util.Vector

/** An SSH connection (jsch) to host:port with a password login. */
class SshConnection(val host: String, val port: Int) {
    // Told when the connection drops. The transport and the logged-in session each take a copy
    // when they are created, so later listeners do not reach them.
    val monitors = Vector<TunnelListener>()

    /**
     * Volatile so that a value written by the connecting thread is seen by threads that poll
     * isConnected or call close.
     */
    @Volatile
    var transport: Part? = null

    @Volatile
    var session: Part? = null

    // The jsch session in one role, with the listeners it tells.
    class Part(val jsch: Session) {
        /**
         * Held untyped, so connectionLost casts each entry back to TunnelListener.
         */
        var monitors: Vector<*> = Vector<Any>()
    }

    val isConnected get() = transport?.jsch?.isConnected == true

    // Connects through the socket factory and logs in: false when the server refuses the login, an
    // exception when it cannot be reached or the timeout (ms) passes.
    fun connect(user: String, password: String, timeout: Int, factory: SocketFactory): Boolean {
        val jsch = JSch().getSession(user, host, port).apply {
            setPassword(password)
            setSocketFactory(factory)
            // There is no known_hosts file to check the server's key against.
            setConfig("StrictHostKeyChecking", "no")
            setConfig("PreferredAuthentications", "password")
        }
        // Set before the login, so that close and connectionLost already reach a session that is
        // still connecting.
        transport = part(jsch)
        try {
            jsch.connect(timeout)
        } catch (e: JSchException) {
            // jsch reports a refused login as "Auth fail" (or "Auth cancel").
            if (e.message?.startsWith("Auth ") == true) return false
            // Any other message, or no message at all, is rethrown; transport stays set in both
            // cases.
            throw e
        }
        // Only a successful login sets session, which the caller then uses without a null check.
        session = part(jsch)
        return true
    }

    private fun part(jsch: Session) = synchronized(this) { Part(jsch).also { it.monitors = monitors.clone() as Vector<*> } }

    // Tells the transport's listeners that the connection dropped.
    fun connectionLost() {
        // Does nothing before connect has run; listeners are told on the calling thread, in the
        // order they were added.
        transport?.monitors?.forEach { (it as TunnelListener).connectionLost() }
    }

    // Closes the connection without telling the listeners.
    fun close() {
        // Does nothing before connect has run; since both parts share one jsch Session,
        // disconnecting it also ends the logged-in session.
        transport?.jsch?.disconnect()
    }
}
