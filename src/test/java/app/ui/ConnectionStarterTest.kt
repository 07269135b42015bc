/*
 * Runs ConnectionStarter.startConnection against values stored through the Koin StorageRepository.
 * The stored profile's mode decides the route: SSH and SSL modes start DtVpnService, OpenVPN and
 * V2Ray modes hand a config to their engine, and any failed check shows a toast and starts
 * nothing. The connection limiter starts after that when it is enabled and not already running.
 * VpnServiceManager and LogState are static, so every test resets them first.
 */
package app.ui

import android.app.ActivityManager.RunningServiceInfo
import android.content.ComponentName
import android.content.Intent
import app.log.LogState
import app.log.Logger2
import com.quatanix.framework.service.LimiterAndroidService
import com.velrifen.service.DtVpnService
import com.velrifen.service.VpnServiceManager
import engines.OpenVpnEngine
import engines.V2RayEngine
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVpnService
import profiles.SshDirectProfile
import storage.StorageRepository
import viewmodel.ConnectionViewModel

@RunWith(RobolectricTestRunner::class)
class ConnectionStarterTest {
    private val app = RuntimeEnvironment.getApplication()
    private fun put(k: String, v: String) = GlobalContext.get().get<StorageRepository>().put(k, v)
    /**
     * Stores CURRENT_CONFIG as JSON. auth is pasted inside the braces, so an empty string means no
     * credentials.
     */
    private fun profile(mode: String, auth: String = "") =
        put("CURRENT_CONFIG", """{"name":"P","mode":"$mode","auth":{$auth},"server":{"host":"h","port":22}}""")
    private fun start(): Intent? {
        ConnectionStarter.startConnection(app)
        // Idling the main looper runs posted work before the started service is read.
        ShadowLooper.idleMainLooper()
        return shadowOf(app).nextStartedService
    }

    @Before
    fun reset() {
        VpnServiceManager.profile = null
        LogState._entries.clear()
        LogState._observers.clear()
        // A null result from prepare means VPN permission is already granted.
        ShadowVpnService.setPrepareResult(null)
    }

    @Test
    fun sshProfileStartsTheVpnServiceLogsAndStartsTheLimiter() {
        put("DEFAULTS", """{"username":"du","password":"dp"}""")
        put("CDNS", """[{"line":"a"},{"line":"b"}]""")
        put("APP_CONFIG", """{"APP_PING_SERVICE_ENABLED":true,"APP_CONNECTION_LIMITER":true}""")
        // Empty credentials in the profile are filled from DEFAULTS, giving du and dp.
        profile("SSH_DIRECT", """"username":"","password":""""")
        val vm = ConnectionViewModel(app)
        Logger2.log("old")
        assertEquals(DtVpnService::class.java.name, start()!!.component!!.className)
        // The earlier "old" line is missing, so starting clears the log first. The CDN count 2 is
        // shown as 02, followed by the profile name, the mode and host:port. Times are masked
        // because they depend on the clock.
        assertEquals("00:00:00 <b>➤ CDN: 02</b><br>00:00:00 <b>➤ P<br>SSH_DIRECT<br>h:22</b>",
            vm.logObserver.currentLog.value!!.replace(Regex("\\d\\d:\\d\\d:\\d\\d"), "00:00:00"))
        (VpnServiceManager.profile as SshDirectProfile).run {
            assertEquals(listOf("du", "dp", listOf("a", "b"), true), listOf(user, password, cdnData, udpProxy))
        }
        // The limiter is the second service started, after the VPN service.
        assertEquals(LimiterAndroidService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
    }

    @Test
    fun eachFailedCheckShowsItsTextAndStartsNothing() {
        // Failure texts come from the stored STRINGS table, which lets each failure be told apart
        // by its toast.
        put("STRINGS", """{"LBL_CONFIG_NOT_SELECTED":"none","LBL_USERNAME_INVALID":"user",
            "LBL_PASSWORD_INVALID":"pass","LBL_UUID_INVALID":"uuid","LBL_VPN_NOT_PREPARED":"prep"}""")
        fun shows(text: String) {
            assertNull(start())
            assertEquals(text, ShadowToast.getTextOfLatestToast())
        }
        // Checks run in order: no profile, then username, then password, then V2Ray UUID, and only
        // then VPN permission.
        shows("none")
        profile("SSH_DIRECT", """"password":"p"""")
        shows("user")
        profile("SSL_DIRECT", """"username":"u"""")
        shows("pass")
        profile("V2RAY")
        shows("uuid")
        profile("SSH_DIRECT", """"username":"u","password":"p"""")
        // A non-null prepare result means consent is still needed, so the check fails with "prep".
        ShadowVpnService.setPrepareResult(Intent("consent"))
        shows("prep")
        assertNull(VpnServiceManager.profile)
    }

    @Test
    fun openVpnAndV2RayGoToTheirEnginesAndTheLimiterStartsOnlyWhenOnAndNotRunning() {
        put("APP_CONFIG", """{"APP_CONNECTION_LIMITER":true}""")
        // The limiter is reported as already running, so it is not started again even though it is
        // enabled.
        shadowOf(app.getSystemService(android.app.ActivityManager::class.java)).setServices(listOf(
            RunningServiceInfo().apply { service = ComponentName(app, LimiterAndroidService::class.java) }))
        profile("OVPN_SSL", """"username":"ou","password":"p"""")
        // Nothing is started for OpenVPN, and the engine's config carries the username.
        assertNull(start())
        assertTrue(OpenVpnEngine.config!!.contains("\"ou\""))
        put("APP_CONFIG", "{}")
        shadowOf(app.getSystemService(android.app.ActivityManager::class.java)).setServices(listOf())
        put("DEFAULTS", """{"v2rayUUID":"u-1"}""")
        // The V2Ray UUID falls back to the one in DEFAULTS.
        profile("V2RAY")
        assertNull(start())
        assertTrue(V2RayEngine.config!!.contains("\"u-1\""))
        // Engine modes never set VpnServiceManager.profile.
        assertNull(VpnServiceManager.profile)
    }

    @Test
    fun limiterRunsInTheForegroundItIsStartedFor() {
        put("APP_CONFIG", """{"APP_CONNECTION_LIMITER":true}""")
        profile("OVPN_PROXY", """"username":"u","password":"p"""")
        // OVPN_PROXY starts no VPN service, so the first started intent is the limiter's, and it
        // is used to build and start that service.
        val s = Robolectric.buildService(LimiterAndroidService::class.java, start()).create().startCommand(0, 1).get()
        // Starting must promote the limiter to the foreground under its own channel.
        assertEquals("QUATANIX_ID", shadowOf(s).lastForegroundNotification.channelId)
    }
}
