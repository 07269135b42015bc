/*
 * Runs DtVpnService under Robolectric against an Apache SSHD server on 127.0.0.1. It checks
 * connecting, a failed login, reconnecting, each transport mode and the profile JSON that each
 * mode starts with. VpnServiceManager is a shared object, so reset clears its fields, the log
 * state and stray log observers before each test, and stop ends its worker, its tunnel and the SSH
 * server afterwards. Each test launches through SshServiceLauncher and delivers the recorded start
 * intent to one ServiceController. It then polls with until, which runs the main looper so
 * broadcasts arrive, before checking the manager's state, the view model and the notification.
 */
package com.velrifen.service

import android.app.Notification
import android.app.NotificationManager
import android.content.IntentFilter
import app.log.LogState
import app.startup.ModuleAction
import com.google.gson.Gson
import com.google.gson.JsonParser
import engines.DnsttEngine
import engines.Tun2SocksEngine
import launcher.LaunchRequest
import messages.ServiceMessage
import org.apache.sshd.server.SshServer
import org.apache.sshd.server.forward.AcceptAllForwardingFilter
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.ConscryptMode
import org.robolectric.shadows.ShadowLooper
import receiver.ActivityActionReceiver
import receiver.StatusReceiver
import servers.ServerProfile
import servers.ServerProfile.Mode
import ssh.SshServiceLauncher
import viewmodel.ConnectionViewModel
import java.net.ServerSocket
import java.net.Socket
import java.security.KeyStore
import java.util.concurrent.CopyOnWriteArrayList
import javax.net.ssl.ExtendedSSLSession
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SNIHostName
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class VpnServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val m = VpnServiceManager
    /**
     * The running test's SSH server, kept so that stop can shut it down.
     */
    private var sshd: SshServer? = null
    /**
     * Fed by the ActivityActionReceiver registered in reset; its log observer is the only one that
     * reset keeps in LogState.
     */
    private val vm = ConnectionViewModel(app)
    /**
     * Created by the first launch of a test and reused by later ones, so each test drives a single
     * service instance.
     */
    private lateinit var svc: ServiceController<DtVpnService>

    @Before
    fun reset() {
        // The manager outlives each test instance, so any field left set would hand the previous
        // test's tunnel or state to the next one.
        m.serviceRef = null; m.profile = null; m.tunnel = null; m.statusReceiver = null
        m.notificationBuilder = null; m.workerThread = null; m.state = "DISCONNECTED"
        LogState._entries.clear()
        // Drops observers left by earlier tests' view models and keeps only this test's.
        LogState._observers.retainAll(listOf(vm.logObserver))
        // Registered again for every test so that this test's view model receives the
        // DT_ACTION_ACTIVITY broadcasts.
        app.registerReceiver(ActivityActionReceiver(vm), IntentFilter("DT_ACTION_ACTIVITY"))
    }

    @After
    fun stop() {
        // Clears the guard flag and interrupts the worker so that no loop from this test keeps
        // running into the next.
        m.threadGuard.running = false
        m.workerThread?.interrupt()
        m.tunnel?.connection?.close()
        sshd?.stop(true)
    }

    /**
     * Port 0 lets the system pick a free port, which is returned once the server has started. Only
     * user u with password pw logs in, and every port forward is allowed.
     */
    private fun server() = SshServer.setUpDefaultServer().apply {
        host = "127.0.0.1"; port = 0; keyPairProvider = SimpleGeneratorHostKeyProvider()
        setPasswordAuthenticator { u, p, _ -> u == "u" && p == "pw" }
        forwardingFilter = AcceptAllForwardingFilter.INSTANCE
        start(); sshd = this
    }.port

    /**
     * The proxy host points at the same port as the server. Tests vary only the password, the mode
     * and the payload; the SNI and UDP port 7300 stay fixed.
     */
    private fun profile(port: Int, pw: String = "pw", mode: Mode = Mode.SSH_DIRECT, payload: String = "") =
        ServerProfile(name = "P", mode = mode, auth = ServerProfile.Auth("u", pw),
            server = ServerProfile.Host("127.0.0.1", port), dnsServer = ServerProfile.Dns("1.1.1.1", "8.8.8.8"),
            configPayload = ServerProfile.Payload(payload, "sni.example"), udpPorts = listOf(7300),
            proxy = ServerProfile.Host("127.0.0.1", port), tlsVersion = "TLSv1.3")

    // What the relay saw: the SNI of its TLS end and the payload its proxy answered.
    private val seen = CopyOnWriteArrayList<String>()

    // A relay in front of the SSH server: a TLS end (the test keystore), then a proxy that reads the
    // request up to its blank line and answers 200, then the SSH server's bytes both ways.
    private fun relay(ssh: Int, tls: Boolean, proxy: Boolean): Int {
        // Both kinds of socket bind port 0, and the chosen port is read back from localPort.
        val server = if (!tls) ServerSocket(0) else SSLContext.getInstance("TLS").apply {
            val keys = KeyStore.getInstance("PKCS12").apply { load(ClassLoader.getSystemResourceAsStream("tls.p12"), "secret".toCharArray()) }
            init(KeyManagerFactory.getInstance("SunX509").apply { init(keys, "secret".toCharArray()) }.keyManagers, null, null)
        }.serverSocketFactory.createServerSocket(0)
        thread(isDaemon = true) {
            // Accepts a single connection, so each launch needs a relay of its own.
            val s = server.accept()
            // Only the JDK's TLS implementation reports the requested names, hence ConscryptMode
            // OFF on the test that uses TLS.
            if (tls) seen += ((s as SSLSocket).session as ExtendedSSLSession).requestedServerNames.map { (it as SNIHostName).asciiName }
            if (proxy) {
                val head = StringBuilder()
                // Reads one byte at a time up to the blank line, so that no SSH byte after the
                // header is consumed here.
                while (!head.endsWith("\r\n\r\n")) head.append(s.getInputStream().read().toChar())
                seen += head.toString()
                s.getOutputStream().write("HTTP/1.1 200 OK\r\n\r\n".toByteArray())
            }
            val t = Socket("127.0.0.1", ssh)
            // One daemon thread copies from the SSH server to the client while this thread copies
            // the other way.
            thread(isDaemon = true) { t.getInputStream().copyTo(s.getOutputStream()) }
            s.getInputStream().copyTo(t.getOutputStream())
        }
        return server.localPort
    }

    /**
     * True once nothing accepts on the port; used to see that the SOCKS listener has shut.
     */
    private fun closed(port: Int) = runCatching { Socket("127.0.0.1", port).close() }.isFailure

    // Launches as ConnectionStarter does and hands the started intent to the service.
    private fun launch(p: ServerProfile) {
        // Robolectric records started services instead of running them, so the launcher's intent
        // is taken from the shadow application and delivered by hand.
        SshServiceLauncher(21).launch(app, LaunchRequest(p, listOf("c"), true))
        val i = shadowOf(app).nextStartedService
        // Later launches go to the already created service with start ids 2, then 1 for the first.
        if (::svc.isInitialized) svc.withIntent(i).startCommand(0, 2)
        else svc = Robolectric.buildService(DtVpnService::class.java, i).create().startCommand(0, 1)
    }

    /**
     * Runs the main looper's pending work, where broadcasts and posted updates are delivered.
     */
    private fun idle() = ShadowLooper.idleMainLooper()

    /**
     * Polls every 20 ms for up to 10 s, running the looper between polls. It then asserts the
     * condition, so a timeout fails the test.
     */
    private fun until(c: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!c() && System.currentTimeMillis() < end) { Thread.sleep(20); idle() }
        assertTrue(c())
    }

    // The state is set, shown in the notification and sent to the activity.
    private fun waitFor(s: String) {
        // Both the manager and the view model must reach the state. The notification text must
        // then match that state's label; every state waited on here has one.
        until { m.state == s && vm.connectionState.value == s }
        assertEquals(mapOf("CONNECTED" to "CONECTADO", "DISCONNECTED" to "DESCONECTADO",
            "AUTH_ERROR" to "FALHA NA AUTENTICAÇÃO")[s], text())
    }

    /**
     * The service's foreground notification, posted under id 1663.
     */
    private fun note() = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(1663)
    private fun text() = note().extras.getCharSequence(Notification.EXTRA_TEXT).toString()

    @Test
    fun connectsToTheServerAndAnswersTheActivity() {
        launch(profile(server()))
        waitFor("CONNECTED")
        assertTrue(vm.logObserver.currentLog.value!!.contains("Conectado"))
        // Cleared so that the next check sees only the state sent in answer to the register
        // message.
        vm.connectionState.value = null
        ServiceMessage.MSG_REGISTER_CLIENT.send(app); idle()
        assertEquals("CONNECTED", vm.connectionState.value)
        ModuleAction(svc.get(), 3).invoke(7L); idle()
        assertEquals("07", vm.ping.value)
        // The packet engine has the SOCKS port, whose bytes reach an echo server behind the SSH server.
        assertEquals(true to listOf(7300), Tun2SocksEngine.udp)
        // An echo server that returns whatever it reads on a single connection.
        val echo = ServerSocket(0).apply { thread(isDaemon = true) { accept().use { it.getInputStream().copyTo(it.getOutputStream()) } } }
        Socket("127.0.0.1", Tun2SocksEngine.socksPort).use { s ->
            s.getOutputStream().write(byteArrayOf(5, 1, 0, 5, 1, 0, 1, 127, 0, 0, 1, (echo.localPort shr 8).toByte(),
                echo.localPort.toByte()) + "hi".toByteArray())
            // The reply holds 2 bytes of method choice and 10 bytes of IPv4 CONNECT answer, so the
            // echoed "hi" is bytes 12 and 13 of the 14 read.
            assertEquals("hi", String(s.getInputStream().readNBytes(14), 12, 2))
        }
        // Held so the connection can still be checked after the disconnect.
        val conn = m.tunnel!!.connection!!
        // Delivers the intent behind the notification's only action, as a tap would, with start id
        // 3.
        svc.withIntent(shadowOf(note().actions.single().actionIntent).savedIntent).startCommand(0, 3)
        waitFor("DISCONNECTED")
        until { !conn.isConnected && closed(Tun2SocksEngine.socksPort) }
    }

    @Test
    fun wrongPasswordGivesAuthErrorAndNoServerDisconnected() {
        launch(profile(server(), "bad"))
        waitFor("AUTH_ERROR")
        // The port was free and is already closed again, so nothing answers and the connection
        // fails.
        launch(profile(ServerSocket(0).use { it.localPort }))
        waitFor("DISCONNECTED")
        // Two launches must still leave exactly one StatusReceiver registered.
        assertEquals(1, shadowOf(app).registeredReceivers.count { it.broadcastReceiver is StatusReceiver })
    }

    @Test
    fun reconnectShowsConnectingStopsTheOldTunnelAndWatchesTheNewOne() {
        launch(profile(server()))
        waitFor("CONNECTED")
        val old = m.tunnel!!
        val p = m.profile
        // With the profile cleared, connect is checked only for its first steps: the connecting
        // notification and the closing of the old tunnel.
        m.profile = null
        m.connect()
        val n = note()
        assertEquals(listOf("QUATANIX_ID", "CONECTANDO...", "Desconectar"),
            listOf(n.channelId, text(), n.actions.single().title))
        assertEquals(1663, shadowOf(svc.get()).lastForegroundNotificationId)
        assertEquals("com.quatanix.presentation.ui.MainActivity",
            shadowOf(n.contentIntent).savedIntent.component!!.className)
        until { !old.connection!!.isConnected }
        m.profile = p
        m.connect()
        waitFor("CONNECTED")
        // Losing the SSH server must, by itself, bring the state to DISCONNECTED and close the
        // SOCKS port.
        sshd!!.stop(true)
        waitFor("DISCONNECTED")
        until { closed(Tun2SocksEngine.socksPort) }
    }

    // The JDK's TLS end tells the SNI it was asked for; Conscrypt's does not.
    @Test
    @ConscryptMode(ConscryptMode.Mode.OFF)
    fun eachModeGoesThroughItsOwnTransport() {
        val ssh = server()
        // The payload the profile carries, which the relay's proxy must receive unchanged: an HTTP
        // CONNECT to the SSH port.
        val head = "CONNECT 127.0.0.1:$ssh HTTP/1.1\r\n\r\n"
        // SSH_PROXY uses only the proxy, SSL_DIRECT only TLS and SSL_PROXY both; the relay is
        // built with the same two switches.
        for ((mode, tls, proxy) in listOf(Triple(Mode.SSH_PROXY, false, true), Triple(Mode.SSL_DIRECT, true, false),
                Triple(Mode.SSL_PROXY, true, true))) {
            seen.clear()
            launch(profile(relay(ssh, tls, proxy), mode = mode, payload = head))
            waitFor("CONNECTED")
            // seen holds the SNI first and then the proxy head, each only when the mode uses that
            // part.
            assertEquals(listOfNotNull("sni.example".takeIf { tls }, head.takeIf { proxy }), seen)
            svc.get().disconnect()
            waitFor("DISCONNECTED")
        }
        // TLS to a plain SSH port does not connect.
        launch(profile(ssh, mode = Mode.SSL_DIRECT))
        waitFor("DISCONNECTED")
    }

    @Test
    fun startBuildsEachModesProfileAndKeepsItForAnUnknownMode() {
        // Port 22 is never dialled, because no service is created here; only the start intent and
        // the built profile are checked.
        val p = profile(22, payload = "pl")
        // Fields that every mode shares; each mode adds its own, while SSH_DNSTT keeps only these.
        val base = """"name":"P","server":"127.0.0.1","port":22,"user":"u","password":"pw","dns1":"1.1.1.1","dns2":"8.8.8.8",
            "udpProxy":true,"udpRange":[7300]"""
        val cdn = """$base,"cdnData":["c"]"""
        val proxy = """"proxyHost":"127.0.0.1","proxyPort":22,"payload":"pl""""
        val ssl = """$cdn,"sni":"sni.example","tls":"TLSv1.3""""
        for ((mode, json) in listOf(Mode.SSH_DIRECT to """$cdn,"payload":"pl"""", Mode.SSH_PROXY to "$cdn,$proxy",
            Mode.SSL_DIRECT to ssl, Mode.SSL_PROXY to "$ssl,$proxy", Mode.SSH_DNSTT to base)) {
            p.mode = mode
            SshServiceLauncher(21).launch(app, LaunchRequest(p, listOf("c"), true))
            assertEquals(DtVpnService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
            // Compared as JSON trees so that key order does not matter; the mode name labels any
            // failure.
            assertEquals(mode.name, JsonParser.parseString("{$json}"), Gson().toJsonTree(m.profile))
        }
        // The last loop round is SSH_DNSTT, which hands the DNSTT engine the raw request JSON.
        val raw = LaunchRequest(p, listOf("c"), true).toJson()
        assertEquals(raw, DnsttEngine.config)
        val kept = m.profile
        // An unknown mode name must throw, leave the last built profile in place and start no
        // service.
        assertThrows(IllegalArgumentException::class.java) { m.start(app, raw.replace("SSH_DNSTT", "X")) }
        assertSame(kept, m.profile)
        assertNull(shadowOf(app).nextStartedService)
    }
}
