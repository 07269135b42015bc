package com.velrifen.service

import android.app.Notification
import android.app.NotificationManager
import android.content.IntentFilter
import app.log.LogState
import app.startup.ModuleAction
import com.google.gson.Gson
import com.google.gson.JsonParser
import engines.DnsttEngine
import launcher.LaunchRequest
import messages.ServiceMessage
import org.apache.sshd.server.SshServer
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
import org.robolectric.shadows.ShadowLooper
import receiver.ActivityActionReceiver
import receiver.StatusReceiver
import servers.ServerProfile
import servers.ServerProfile.Mode
import ssh.SshServiceLauncher
import viewmodel.ConnectionViewModel
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class VpnServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val m = VpnServiceManager
    private var sshd: SshServer? = null
    private val vm = ConnectionViewModel(app)
    private lateinit var svc: ServiceController<DtVpnService>

    @Before
    fun reset() {
        m.serviceRef = null; m.profile = null; m.tunnel = null; m.statusReceiver = null
        m.notificationBuilder = null; m.workerThread = null; m.state = "DISCONNECTED"
        LogState._entries.clear()
        LogState._observers.retainAll(listOf(vm.logObserver))
        app.registerReceiver(ActivityActionReceiver(vm), IntentFilter("DT_ACTION_ACTIVITY"))
    }

    @After
    fun stop() {
        m.threadGuard.running = false
        m.workerThread?.interrupt()
        m.tunnel?.connection?.close()
        sshd?.stop(true)
    }

    private fun server() = SshServer.setUpDefaultServer().apply {
        host = "127.0.0.1"; port = 0; keyPairProvider = SimpleGeneratorHostKeyProvider()
        setPasswordAuthenticator { u, p, _ -> u == "u" && p == "pw" }
        start(); sshd = this
    }.port

    private fun profile(port: Int, pw: String = "pw") = ServerProfile(name = "P", auth = ServerProfile.Auth("u", pw),
        server = ServerProfile.Host("127.0.0.1", port), dnsServer = ServerProfile.Dns("d1", "d2"),
        configPayload = ServerProfile.Payload("pl", "sn"), udpPorts = listOf(7300),
        proxy = ServerProfile.Host("px", 8080), tlsVersion = "TLSv1.3")

    // Launches as ConnectionStarter does and hands the started intent to the service.
    private fun launch(p: ServerProfile) {
        SshServiceLauncher(21).launch(app, LaunchRequest(p, listOf("c"), true))
        val i = shadowOf(app).nextStartedService
        if (::svc.isInitialized) svc.withIntent(i).startCommand(0, 2)
        else svc = Robolectric.buildService(DtVpnService::class.java, i).create().startCommand(0, 1)
    }

    private fun idle() = ShadowLooper.idleMainLooper()

    private fun until(c: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!c() && System.currentTimeMillis() < end) { Thread.sleep(20); idle() }
        assertTrue(c())
    }

    // The state is set, shown in the notification and sent to the activity.
    private fun waitFor(s: String) {
        until { m.state == s && vm.connectionState.value == s }
        assertEquals(mapOf("CONNECTED" to "CONECTADO", "DISCONNECTED" to "DESCONECTADO",
            "AUTH_ERROR" to "FALHA NA AUTENTICAÇÃO")[s], text())
    }

    private fun note() = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(1663)
    private fun text() = note().extras.getCharSequence(Notification.EXTRA_TEXT).toString()

    @Test
    fun connectsToTheServerAndAnswersTheActivity() {
        launch(profile(server()))
        waitFor("CONNECTED")
        assertTrue(vm.logObserver.currentLog.value!!.contains("Conectado"))
        vm.connectionState.value = null
        ServiceMessage.MSG_REGISTER_CLIENT.send(app); idle()
        assertEquals("CONNECTED", vm.connectionState.value)
        ModuleAction(svc.get(), 3).invoke(7L); idle()
        assertEquals("07", vm.ping.value)
        val conn = m.tunnel!!.connection!!
        svc.withIntent(shadowOf(note().actions.single().actionIntent).savedIntent).startCommand(0, 3)
        waitFor("DISCONNECTED")
        until { !conn.isConnected }
    }

    @Test
    fun wrongPasswordGivesAuthErrorAndNoServerDisconnected() {
        launch(profile(server(), "bad"))
        waitFor("AUTH_ERROR")
        launch(profile(ServerSocket(0).use { it.localPort }))
        waitFor("DISCONNECTED")
        assertEquals(1, shadowOf(app).registeredReceivers.count { it.broadcastReceiver is StatusReceiver })
    }

    @Test
    fun reconnectShowsConnectingStopsTheOldTunnelAndWatchesTheNewOne() {
        launch(profile(server()))
        waitFor("CONNECTED")
        val old = m.tunnel!!
        val p = m.profile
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
        sshd!!.stop(true)
        waitFor("DISCONNECTED")
    }

    @Test
    fun startBuildsEachModesProfileAndKeepsItForAnUnknownMode() {
        val p = profile(22)
        val base = """"name":"P","server":"127.0.0.1","port":22,"user":"u","password":"pw","dns1":"d1","dns2":"d2",
            "udpProxy":true,"udpRange":[7300]"""
        val cdn = """$base,"cdnData":["c"]"""
        val proxy = """"proxyHost":"px","proxyPort":8080,"payload":"pl""""
        val ssl = """$cdn,"sni":"sn","tls":"TLSv1.3""""
        for ((mode, json) in listOf(Mode.SSH_DIRECT to """$cdn,"payload":"pl"""", Mode.SSH_PROXY to "$cdn,$proxy",
            Mode.SSL_DIRECT to ssl, Mode.SSL_PROXY to "$ssl,$proxy", Mode.SSH_DNSTT to base)) {
            p.mode = mode
            SshServiceLauncher(21).launch(app, LaunchRequest(p, listOf("c"), true))
            assertEquals(DtVpnService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
            assertEquals(mode.name, JsonParser.parseString("{$json}"), Gson().toJsonTree(m.profile))
        }
        val raw = LaunchRequest(p, listOf("c"), true).toJson()
        assertEquals(raw, DnsttEngine.config)
        val kept = m.profile
        assertThrows(IllegalArgumentException::class.java) { m.start(app, raw.replace("SSH_DNSTT", "X")) }
        assertSame(kept, m.profile)
        assertNull(shadowOf(app).nextStartedService)
    }
}
