/*
 * Starts a tunnel connection for the selected configuration from any Context. startConnection
 * pulls six providers out of ServiceLocator and reads the profile, route list, settings and
 * default credentials from them. It then runs a chain of guards, each of which shows a toast and
 * returns early: no profile, a missing username, password or UUID, or a VPN that still needs user
 * consent. Once every guard passes it clears and writes the log, picks a launcher by profile mode
 * and hands it a LaunchRequest, and last may start LimiterAndroidService. No state is kept in this
 * object between calls.
 */
package app.ui

import compat.ServiceStarter
import app.log.Logger2
import model.DefaultCredentials
import model.RouteEntry
import servers.ServerProfile
import config.AppConfig as SettingStore
import model.StringCatalog
import launcher.LaunchRequest
import launcher.ServiceLauncher
import com.quatanix.framework.service.LimiterAndroidService
import settings.SettingsProvider
import toast.Toaster
import routes.RouteListProvider
import config.ConfigProvider
import localization.LocalizerProvider
import defaults.DefaultsProvider
import protocol.ProtocolLauncher
import ssh.SshServiceLauncher
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.net.VpnService
import android.os.Build

object ConnectionStarter {

    @JvmStatic
    fun startConnection(context: Context) {

        // Each dependency is a Lazy held by ServiceLocator, and reading value resolves it. A cast
        // throws ClassCastException if an index yields a different type.
        val configProvider = (ServiceLocator(0).dependency as Lazy<*>).value as ConfigProvider
        val routeListProvider = (ServiceLocator(1).dependency as Lazy<*>).value as RouteListProvider
        val localizerProvider = (ServiceLocator(2).dependency as Lazy<*>).value as LocalizerProvider
        val settingsProvider = (ServiceLocator(3).dependency as Lazy<*>).value as SettingsProvider
        val defaultsProvider = (ServiceLocator(4).dependency as Lazy<*>).value as DefaultsProvider
        val logger = (ServiceLocator(5).dependency as Lazy<*>).value as Logger2

        val strings: StringCatalog = localizerProvider.strings()
        val configProfile = configProvider.profile()
        // Only each entry's line text is kept. The size of this list is what gets logged, and the
        // list itself goes into the LaunchRequest.
        val routes = routeListProvider.routes().map(RouteEntry::line)
        val settings: SettingStore = settingsProvider.settings()
        val defaults: DefaultCredentials = defaultsProvider.defaults()

        if (configProfile == null) {
            Toaster.show(
                context,
                strings.get("LBL_CONFIG_NOT_SELECTED", "Nenhuma configuração selecionada").text()
            )

            return
        }

        // Null or empty credentials are filled from the defaults before the required checks below,
        // so a blank profile can still pass them when defaults are set. The values are written
        // into the profile's own auth object.
        if (configProfile.auth.username.isNullOrEmpty()) {
            configProfile.auth.username = defaults.username
        }

        if (configProfile.auth.password.isNullOrEmpty()) {
            configProfile.auth.password = defaults.password
        }

        if (configProfile.auth.v2rayUUID.isNullOrEmpty()) {
            configProfile.auth.v2rayUUID = defaults.v2rayUUID
        }

        if (configProfile.requiredUsername()) {
            Toaster.show(
                context,
                strings.get("LBL_USERNAME_INVALID", "Nome de usuário inválido").text()
            )

            return
        }

        if (configProfile.requiredPassword()) {
            Toaster.show(
                context,
                strings.get("LBL_PASSWORD_INVALID", "Senha inválida").text()
            )

            return
        }

        if (configProfile.requiredUuid()) {
            Toaster.show(
                context,
                strings.get("LBL_UUID_INVALID", "UUID inválido").text()
            )

            return
        }

        // prepare returns a non-null Intent while the user has not yet granted VPN permission.
        // This method only reports that with a toast and does not open the consent screen.
        if (VpnService.prepare(context) != null) {
            Toaster.show(
                context,
                strings.get("LBL_VPN_NOT_PREPARED", "VPN não preparada").text()
            )

            return
        }

        logger.apply {

            clear()

            // The route count is padded to two digits, so 5 routes logs 05 and 12 logs 12. The log
            // text carries HTML bold tags, which is why newlines in the profile summary are turned
            // into br tags below.
            Logger2.log("<b>➤ CDN: ${routes.size.toString().padStart(2, '0')}</b>")

            Logger2.log("<b>➤ ${configProfile.pretty().replace("\n", "<br>")}</b>")

        }

        // Comparing with true treats a null setting value as off.
        val pingService =
            settings.get("APP_PING_SERVICE_ENABLED", false).value() == true

        val connectionLimiter =
            settings.get("APP_CONNECTION_LIMITER", false).value() == true

        // Escolhe a estratégia de inicialização conforme o modo
        val launcher: ServiceLauncher = when (configProfile.mode) {

            // The when is used as a value and has no else branch, so every ServerProfile.Mode
            // needs a branch here or the code will not compile.
            ServerProfile.Mode.SSH_DIRECT,
            ServerProfile.Mode.SSH_DNSTT,
            ServerProfile.Mode.SSH_PROXY,
            ServerProfile.Mode.SSL_DIRECT,
            ServerProfile.Mode.SSL_PROXY -> SshServiceLauncher(21)

            ServerProfile.Mode.OVPN_PROXY,
            ServerProfile.Mode.OVPN_SSL,
            ServerProfile.Mode.OVPN_SSL_PROXY -> ProtocolLauncher(21)

            ServerProfile.Mode.V2RAY -> ProtocolLauncher(22)
        }

        launcher.launch(
            context,
            LaunchRequest(
                configProfile,
                routes,
                pingService
            )
        )

        // O Limiter não depende do modo; não é iniciado de novo se já estiver em execução
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // This check runs after the launch, so returning here only skips starting the limiter; the
        // connection is already under way.
        val runningServices = activityManager.getRunningServices(Int.MAX_VALUE)!!
        if (runningServices.any { it.service.className == LimiterAndroidService::class.java.name }) {
            return
        }

        // runCatching swallows any failure to start the service, so a refused start does not undo
        // the launch above.
        if (connectionLimiter) {
            runCatching {
                val intent = Intent(context, LimiterAndroidService::class.java)

                // API 26 and above goes through ServiceStarter, while older versions use a plain
                // startService.
                if (Build.VERSION.SDK_INT >= 26) {
                    ServiceStarter.start(context, intent)
                } else {
                    context.startService(intent)
                }
            }
        }
    }
}
