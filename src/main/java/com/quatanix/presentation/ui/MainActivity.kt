/*
 * Hosts the app's two web views, whose pages make up the UI, and connects them to four view
 * models, the VPN service and system broadcasts. onCreate binds the views, loads the start page,
 * starts a one-second traffic poll, and observes each view model's events, turning them into page
 * loads, script runs, VPN start and stop calls, and toasts. Receivers for airplane mode,
 * connectivity and an app action feed state back into the view models, and onDestroy unregisters
 * them. An MMKV store keeps a one-time setup flag and the time the screen was last left, which
 * onResume uses to dispatch session expiry.
 */
package com.quatanix.presentation.ui

import android.Manifest
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.VpnService
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.commit
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import base.BaseActivity
import binding.MainWebBinding
import binding.SecondaryWebBinding
import com.quatanix.R
import com.quatanix.framework.worker.MonthlyFcmTokenSyncWorker
import com.google.firebase.Firebase
import com.google.firebase.crashlytics.crashlytics
import com.google.firebase.messaging.FirebaseMessaging
import com.tencent.mmkv.MMKV
import fragment.EighthHeadlessFragment
import fragment.FifthHeadlessFragment
import fragment.FirstHeadlessFragment
import fragment.FourthHeadlessFragment
import fragment.NinthHeadlessFragment
import fragment.SecondHeadlessFragment
import fragment.SeventhHeadlessFragment
import fragment.SixthHeadlessFragment
import fragment.TenthHeadlessFragment
import fragment.ThirdHeadlessFragment
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import receiver.ActivityActionReceiver
import messages.ServiceMessage
import toast.Toaster
import util.EventDispatcher
import viewmodel.ConnectionViewModel
import viewmodel.Event
import viewmodel.MainViewModel
import viewmodel.NotificationViewModel
import viewmodel.VpnViewModel
import app.ui.ConnectionStarter
import app.ui.FullscreenChromeClient
import app.ui.WebViewAssetClient
import java.lang.ref.SoftReference
import java.util.Timer
import java.util.concurrent.TimeUnit
import kotlin.concurrent.timerTask

/**
 * Each route, script and message event from the view models reaches the web views or the screen
 * only through the observers set up in onCreate.
 */
class MainActivity : BaseActivity() {
    /**
     * Public and nullable: each is set once in onCreate after setContentView and read with safe
     * calls everywhere.
     */
    var primaryWebHolder: MainWebBinding? = null
    var secondaryWebHolder: SecondaryWebBinding? = null
    /**
     * Created in onCreate and cancelled in onDestroy; its task runs on the Timer's own background
     * thread.
     */
    private var pollTimer: Timer? = null
    /**
     * The view models are lazy, so ViewModelProvider runs on first use, which happens in onCreate
     * once the activity is attached. The same instances are shared by the receivers and observers
     * below.
     */
    private val mainViewModel: MainViewModel by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        ViewModelProvider(this)[MainViewModel::class.java]
    }
    private val notificationViewModel: NotificationViewModel by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        ViewModelProvider(this)[NotificationViewModel::class.java]
    }
    private val vpnViewModel: VpnViewModel by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        ViewModelProvider(this)[VpnViewModel::class.java]
    }
    private val connectionViewModel: ConnectionViewModel by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        ViewModelProvider(this)[ConnectionViewModel::class.java]
    }
    /**
     * The default MMKV instance persists across launches and holds the "INITIALIZED" flag and the
     * "lastTime" timestamp.
     */
    private val mmkvStore: MMKV by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        MMKV.defaultMMKV()
    }

    /**
     * Only the secondary web view's history is checked. When it has a page to go back to, Back
     * steps through it; otherwise, including when the binding is null, the default handling runs.
     */
    override fun onBackPressed() {
        when {
            secondaryWebHolder?.webView?.canGoBack() == true -> {
                secondaryWebHolder?.webView?.goBack()
            }

            else -> super.onBackPressed()
        }
    }

    /**
     * Registered as a property initializer, so it exists before the activity is started, which
     * registerForActivityResult requires. Its callback is the second half of startVpn: it runs
     * after the system VPN consent screen closes.
     */
    private val vpnPermissionLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        // A declined consent screen starts nothing.
        if (result.resultCode == RESULT_OK) {
            // Any failure from the start attempt is printed, logged through the connection view
            // model, recorded in Crashlytics and, when it has a message, shown as a toast. It is
            // not rethrown.
            try {
                ConnectionStarter.startConnection(this@MainActivity)
            } catch (ex: Exception) {
                ex.printStackTrace()
                connectionViewModel.logger.log(
                    ex.stackTraceToString(),
                )
                Firebase.crashlytics.recordException(ex)
                ex.message?.let { m ->
                    Toaster.show(this@MainActivity, m)
                }
            }
        }
        // The window token comes from the primary binding; with no binding the token is null.
        val ctx = this@MainActivity
        val imm = ctx.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val focusedView = primaryWebHolder?.e
        // The keyboard is hidden after the start attempt, whether or not ConnectionStarter threw.
        imm.hideSoftInputFromWindow(focusedView?.windowToken, NO_FLAGS)
    }

    /**
     * The result of the notification permission prompt is ignored; the launcher only triggers the
     * prompt.
     */
    private val notificationPermissionLauncher: ActivityResultLauncher<String> = registerForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { }

    /**
     * Reads the current setting rather than the broadcast's extras. A stored value of 1 gives
     * true, and 0 or a missing setting gives false, since NO_FLAGS doubles as the default and the
     * off value.
     */
    private val airplaneModeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            connectionViewModel.airplaneMode.value = Settings.System.getInt(
                contentResolver,
                Settings.System.AIRPLANE_MODE_ON,
                NO_FLAGS,
            ) != NO_FLAGS
        }
    }

    /**
     * Any connectivity broadcast reloads the connection state; the intent's contents are not read.
     */
    private val connectivityReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            vpnViewModel.loadConnectionState()
        }
    }

    /**
     * Shared handler for both vpnViewModel.startRequest and connectionViewModel.startVpnRequest.
     * An event already marked handled does nothing.
     */
    private fun startVpn(result: Event<*>) {
        if (!result.hasBeenHandled) {
            // The content is taken and discarded; only the fact of the request matters here, and
            // taking it marks the event handled.
            result.getContentIfNotHandled()
            // prepare returns null when VPN consent is already held, and the start happens
            // directly. Otherwise the consent screen is shown and vpnPermissionLauncher's callback
            // makes the start attempt once the user agrees.
            val vpnIntent = VpnService.prepare(this@MainActivity)
            if (vpnIntent != null) {
                vpnPermissionLauncher.launch(vpnIntent)
            } else {
                // Same failure handling as the permission callback: logged, recorded and toasted,
                // never rethrown.
                try {
                    ConnectionStarter.startConnection(this@MainActivity)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    connectionViewModel.logger.log(
                        ex.stackTraceToString(),
                    )
                    Firebase.crashlytics.recordException(ex)
                    ex.message?.let {
                        Toaster.show(this@MainActivity, it)
                    }
                }
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                val focusedView = primaryWebHolder?.e
                imm.hideSoftInputFromWindow(focusedView?.windowToken, NO_FLAGS)
            }
        }
    }

    /**
     * The suppression covers the newer-API constants used in onCreate, which are guarded by SDK
     * checks or ContextCompat.
     */
    @SuppressLint("InlinedApi")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both web views serve the app's assets and show full-screen video over the activity.
        setContentView(R.layout.activity_main)
        // Both bindings are bound to the same content root, so the layout must hold the views each
        // binding expects.
        val root = findViewById<View>(android.R.id.content)
        primaryWebHolder = MainWebBinding.bind(root)
        secondaryWebHolder = SecondaryWebBinding.bind(root)
        // Each web view gets JavaScript and its own client instances, which receive the activity
        // through a SoftReference.
        for (webView in listOf(primaryWebHolder?.webView, secondaryWebHolder?.webView)) {
            webView?.settings?.javaScriptEnabled = true
            webView?.webViewClient = WebViewAssetClient(SoftReference(this))
            webView?.webChromeClient = FullscreenChromeClient(SoftReference(this))
        }
        primaryWebHolder?.webView?.loadUrl(START_PAGE)
        // Starts at once and repeats every 1000 ms. Each tick is posted to the main thread, so
        // updateTraffic always runs there.
        pollTimer = Timer().apply {
            scheduleAtFixedRate(
                timerTask {
                    runOnUiThread {
                        connectionViewModel.updateTraffic()
                    }
                },
                0,
                1000,
            )
        }
        // Only an explicit false for "USER_BIOMETRICS_ENABLED" fires the unlock event here. A null
        // config, a missing key read as false, and true behave differently: null and true fire
        // nothing.
        mainViewModel.appConfig.observe(this@MainActivity) { config ->
            if (config?.get("USER_BIOMETRICS_ENABLED", false)?.asBoolean() == false) {
                mainViewModel.unlockEvent.value = Event(Any())
            }
        }
        // An unlock turns the loading state on; a later loading message turns it off.
        mainViewModel.unlockEvent.observe(this@MainActivity) { event ->
            event?.getContentIfNotHandled()?.let {
                mainViewModel.updateLoading(true)
            }
        }
        // The toast waits 100 ms in lifecycleScope, so it is dropped if the activity is destroyed
        // within that time.
        mainViewModel.loadingMessage.observe(this@MainActivity) { event ->
            event?.getContentIfNotHandled()?.let { msg ->
                mainViewModel.updateLoading(false)
                lifecycleScope.launch {
                    delay(100)
                    Toaster.show(this@MainActivity, msg)
                }
            }
        }
        // Success and error events go through showSuccess and showError below, which can hand the
        // text to the connection view model instead of toasting.
        mainViewModel.errorMessage.observe(this@MainActivity) { showError(it) }
        mainViewModel.successMessage.observe(this@MainActivity) { showSuccess(it) }
        // Info and warning messages skip the formatter and config checks and always show as plain
        // long toasts.
        mainViewModel.infoMessage.observe(this@MainActivity) {
            it?.getContentIfNotHandled()?.let { msg ->
                Toast.makeText(this@MainActivity, msg, Toast.LENGTH_LONG).show()
            }
        }
        mainViewModel.warningMessage.observe(this@MainActivity) {
            it?.getContentIfNotHandled()?.let { msg ->
                Toast.makeText(this@MainActivity, msg, Toast.LENGTH_LONG).show()
            }
        }
        // Routing rule: "/" and any path starting with "/views" load in the primary view. For
        // example, "/views/home" goes to the primary view and "/account" to the secondary one.
        mainViewModel.route.observe(this@MainActivity) {
            it?.getContentIfNotHandled()?.let { route ->
                when {
                    route == "/" || route.startsWith("/views") -> {
                        primaryWebHolder?.webView?.loadUrl(route)
                    }

                    else -> secondaryWebHolder?.webView?.loadUrl(route)
                }
            }
        }
        // Push token events are forwarded to the main view model; the notification view model only
        // produces them.
        notificationViewModel.fcmToken.observe(this@MainActivity) { event ->
            event?.getContentIfNotHandled()?.let { fcToken ->
                mainViewModel.sendFcmToken(fcToken)
            }
        }
        notificationViewModel.secretToken.observe(this@MainActivity) { event ->
            event?.getContentIfNotHandled()?.let { secretToken ->
                mainViewModel.setSecretToken(secretToken)
            }
        }
        // After the connect call the keyboard is hidden, just as after a VPN start attempt.
        vpnViewModel.connectRequest.observe(this@MainActivity) { event ->
            event?.getContentIfNotHandled()?.let { connectReq ->
                vpnViewModel.connect(connectReq)
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                val focusedView = primaryWebHolder?.e
                imm.hideSoftInputFromWindow(focusedView?.windowToken, NO_FLAGS)
            }
        }
        // Both start-request streams share startVpn, so consent handling is the same whichever
        // view model asks.
        vpnViewModel.startRequest.observe(this@MainActivity) { event ->
            startVpn(event)
        }
        vpnViewModel.statusMessage.observe(this@MainActivity) { event ->
            showSuccess(event)
        }
        // Initial loads run in this order; currentProfile is set directly from the repository
        // rather than through a load call.
        vpnViewModel.loadProfiles()
        vpnViewModel.loadCategories()
        vpnViewModel.currentProfile.value = vpnViewModel.profileRepository.getCurrentProfile()
        vpnViewModel.loadConnectionState()

        connectionViewModel.sessionExpired.observe(this@MainActivity) { event ->
            showSuccess(event)
        }
        // Stop requests carry the profile to disconnect, which goes straight to
        // vpnViewModel.disconnect.
        connectionViewModel.startVpnRequest.observe(this@MainActivity) { event ->
            startVpn(event)
        }
        connectionViewModel.stopVpnRequest.observe(this@MainActivity) { event ->
            event?.getContentIfNotHandled()?.let { profile ->
                vpnViewModel.disconnect(profile)
            }
        }
        connectionViewModel.customEvent.observe(this@MainActivity) { event ->
            event?.getContentIfNotHandled()?.let { data ->
                connectionViewModel.sendCustomEvent(data)
            }
        }
        connectionViewModel.notificationData.observe(this@MainActivity) { event ->
            event?.getContentIfNotHandled()?.let { data ->
                notificationViewModel.save(data)
            }
        }
        // The value is taken as whole seconds and scaled to milliseconds: "5" becomes 5000. It
        // must be a numeric string for toInt.
        connectionViewModel.tickerInterval.observe(this@MainActivity) { event ->
            event?.getContentIfNotHandled()?.let { data ->
                connectionViewModel.tickerOn(data.toInt() * 1000)
            }
        }
        connectionViewModel.outgoingMessage.observe(this@MainActivity) { event ->
            event?.getContentIfNotHandled()?.let { data ->
                connectionViewModel.send(data)
            }
        }
        // Scripts for the page run in the primary web view.
        connectionViewModel.pageScript.observe(this@MainActivity) { event ->
            event?.getContentIfNotHandled()?.let { script ->
                primaryWebHolder?.webView?.evaluateJavascript(script, null)
            }
        }
        // Connection and airplane-mode errors both use showError. The airplane case also re-reads
        // the setting below.
        connectionViewModel.connectionError.observe(this@MainActivity) { event ->
            showError(event)
        }
        connectionViewModel.airplaneModeError.observe(this@MainActivity) { event ->
            showError(event)
            val readAirplaneMode = Settings.System.getInt(
                contentResolver,
                Settings.System.AIRPLANE_MODE_ON,
                NO_FLAGS,
            ) != NO_FLAGS
            // The current profile is disconnected only if airplane mode is on at the moment the
            // error is handled, not when it was raised.
            if (readAirplaneMode) {
                vpnViewModel.disconnect(
                    vpnViewModel.profileRepository.getCurrentProfile(),
                )
            }
        }
        connectionViewModel.reconnectMessage.observe(this@MainActivity) { event ->
            showSuccess(event)
        }
        connectionViewModel.profileMessage.observe(this@MainActivity) { event ->
            showSuccess(event)
        }
        // Seeds airplaneMode before the receiver is registered, so the value is correct even if no
        // broadcast ever arrives.
        val readAirplaneMode = Settings.System.getInt(
            contentResolver,
            Settings.System.AIRPLANE_MODE_ON,
            NO_FLAGS,
        ) != NO_FLAGS
        connectionViewModel.airplaneMode.value = readAirplaneMode

        // Listens for activity broadcasts on behalf of the connection view model
        val viewModel = connectionViewModel
        // Registration failures are swallowed. The receiver is stored on the view model first, so
        // onDestroy unregisters it through that same context.
        runCatching {
            val receiver = ActivityActionReceiver(viewModel)
            viewModel.activityReceiver = receiver
            val intentFilter = IntentFilter("DT_ACTION_ACTIVITY")
            // NOT_EXPORTED on every version (ContextCompat guards older ones with the app's own
            // permission), so only the system and this app reach the receiver.
            ContextCompat.registerReceiver(
                viewModel.context(), receiver,
                intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED,
            )
        }
        // The service registration message is sent on every onCreate, including after a
        // configuration change.
        ServiceMessage.MSG_REGISTER_CLIENT.send(viewModel.context())

        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older versions skip the
        // prompt. It is also skipped when the permission is already granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(
                    this, Manifest.permission.POST_NOTIFICATIONS,
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }
        // The flag is written only after the setup calls are issued, so the block runs on each
        // launch until the flag has been saved once.
        if (mmkvStore.getBoolean("INITIALIZED", false).not()) {
            // One-time Firebase Messaging setup
            FirebaseMessaging.getInstance().setDeliveryMetricsExportToBigQuery(true)
            FirebaseMessaging.getInstance().setNotificationDelegationEnabled(true)
            // The completion listener is empty, so whether the token deletion succeeds is not
            // checked.
            FirebaseMessaging.getInstance().deleteToken().addOnCompleteListener { }
            mmkvStore.putBoolean("INITIALIZED", true)
        }
        // onCreate already runs on the main thread, so this posts the subscription rather than
        // moving it to another thread.
        runOnUiThread {
            notificationViewModel.subscribeToPushNotification()
        }

        // On API 34 and up the receiver is registered with an explicit not-exported flag; earlier
        // versions use the two-argument form. Any failure is swallowed, and the unregister in
        // onDestroy is guarded to match.
        runCatching {
            val intentFilter = IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                ContextCompat.registerReceiver(
                    this@MainActivity, airplaneModeReceiver,
                    intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED,
                )
            } else {
                registerReceiver(airplaneModeReceiver, intentFilter)
            }
        }

        // Same version split and swallowed failure as the airplane-mode receiver.
        runCatching {
            val intentFilter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                ContextCompat.registerReceiver(
                    this@MainActivity, connectivityReceiver,
                    intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED,
                )
            } else {
                registerReceiver(connectivityReceiver, intentFilter)
            }
        }
        // Headless fragments, tagged by class name; a leftover instance is replaced
        val fragments = supportFragmentManager
        // Each tag is the fragment's simple class name, so one tag maps to one class and one
        // instance per onCreate.
        mapOf(
            Pair(
                FirstHeadlessFragment::class.java.simpleName,
                FirstHeadlessFragment()
            ),
            Pair(
                SecondHeadlessFragment::class.java.simpleName,
                SecondHeadlessFragment(),
            ),
            Pair(
                ThirdHeadlessFragment::class.java.simpleName,
                ThirdHeadlessFragment()
            ),
            Pair(
                FourthHeadlessFragment::class.java.simpleName,
                FourthHeadlessFragment()
            ),
            Pair(
                FifthHeadlessFragment::class.java.simpleName,
                FifthHeadlessFragment()
            ),
            Pair(
                SixthHeadlessFragment::class.java.simpleName,
                SixthHeadlessFragment()
            ),
            Pair(
                SeventhHeadlessFragment::class.java.simpleName,
                SeventhHeadlessFragment()
            ),
            Pair(
                EighthHeadlessFragment::class.java.simpleName,
                EighthHeadlessFragment()
            ),
            Pair(
                NinthHeadlessFragment::class.java.simpleName,
                NinthHeadlessFragment()
            ),
            Pair(
                TenthHeadlessFragment::class.java.simpleName,
                TenthHeadlessFragment()
            ),
        ).forEach { (simpleTag, instance) ->
            fragments.findFragmentByTag(simpleTag)?.let {
                // A fragment restored under the same tag, for example after recreation, is removed
                // in its own commit before the new one is added.
                fragments.commit { remove(it) }
            }
            // Container id 0 means no view container, so the fragments are added without any UI.
            // Each add is a separate commit.
            fragments.commit { add(0, instance, simpleTag) }
        }

    }

    /**
     * Tears down what onCreate set up: both web views, the action receiver, the poll timer and
     * both system receivers.
     */
    override fun onDestroy() {
        super.onDestroy()
        primaryWebHolder?.webView?.destroy()
        secondaryWebHolder?.webView?.destroy()
        val viewModel = connectionViewModel
        // The field is cleared after unregistering, so a second pass finds null and does not
        // unregister again.
        viewModel.activityReceiver?.let {
            viewModel.context().unregisterReceiver(it)
            viewModel.activityReceiver = null
        }
        pollTimer?.cancel()
        // Unregistering a receiver that was never registered throws, so these calls are wrapped to
        // cover a failed registration in onCreate.
        runCatching {
            unregisterReceiver(airplaneModeReceiver)
        }

        runCatching {
            unregisterReceiver(connectivityReceiver)
        }
    }

    override fun onPause() {
        super.onPause()
        primaryWebHolder?.webView?.onPause()
        secondaryWebHolder?.webView?.onPause()
        // The time the screen is left, in milliseconds, for onResume's session check.
        mmkvStore.putLong("lastTime", System.currentTimeMillis())
    }

    /**
     * Resumes both web views, checks how long the screen was away, and schedules the token sync.
     */
    override fun onResume() {
        super.onResume()
        primaryWebHolder?.webView?.onResume()
        secondaryWebHolder?.webView?.onResume()
        val now = System.currentTimeMillis()
        // Elapsed whole seconds since onPause. With no stored time the default is 0, so the first
        // resume after install always counts as expired.
        val diff = (now - mmkvStore.getLong("lastTime", 0)) / 1000
        // Five minutes is the limit: leaving at 1,000,000 ms and returning at 1,400,000 ms gives
        // 400 s, which is over 300, so session expiry is dispatched.
        if (diff > 5 * 60) {
            EventDispatcher.dispatch(null, connectionViewModel.sessionExpired)
        }
        // This runs on every resume, but KEEP makes a pending request with the same unique name
        // win. The new one is dropped, so the 30-day delay is not restarted each time.
        OneTimeWorkRequest.Builder(MonthlyFcmTokenSyncWorker::class.java).apply {
            addTag(MonthlyFcmTokenSyncWorker::class.java.simpleName)
            setInitialDelay(30, TimeUnit.DAYS)
        }
            .build().also { work ->
                WorkManager.getInstance(this).enqueueUniqueWork(
                    MonthlyFcmTokenSyncWorker::class.java.simpleName,
                    ExistingWorkPolicy.KEEP,
                    work,
                )
            }
    }

    /**
     * The content is taken before the formatter check. With no formatter set the event is still
     * used up and nothing is shown.
     */
    private fun showSuccess(event: Event<String>?) {
        event?.let {
            if (!it.hasBeenHandled) {
                val body = it.getContentIfNotHandled()
                if (notificationViewModel.messageFormatter.value != null) {
                    notificationViewModel.messageFormatter.value?.let { prompt ->
                        if (body != null) {
                            // The body is the first format argument and the unsuccessful-toast
                            // string the second. showError passes the body for both.
                            val message = prompt.format(body, getString(R.string.toastWasUnsuccessful))
                            // With native toasts disabled the message is handed to the view model instead
                            if (mainViewModel.appConfig.value
                                    ?.get("APP_SUCCESS_TOAST_ENABLED", false)?.asBoolean() == false
                            ) {
                                connectionViewModel.successToast.value = Event(message.text)
                                return
                            }
                            // A null config, or a key not explicitly false, leads here to the
                            // native toast with the success icon and colours.
                            Toaster.withIcon(
                                this@MainActivity,
                                message.toCharSequence(),
                                ContextCompat.getDrawable(this@MainActivity, R.drawable.ic_toast_success),
                                ContextCompat.getColor(this@MainActivity, R.color.toast_background),
                                ContextCompat.getColor(this@MainActivity, R.color.toast_text),
                            ).show()
                        }
                    }
                }
            }
        }
    }

    /**
     * Follows the same flow as showSuccess, but a null body is formatted as empty text and the
     * native toast is plain.
     */
    private fun showError(event: Event<String>?) {
        event?.let {
            if (!it.hasBeenHandled) {
                val body = it.getContentIfNotHandled()
                if (notificationViewModel.messageFormatter.value != null) {
                    notificationViewModel.messageFormatter.value?.let { prompt ->
                        val message = prompt.format(body.orEmpty(), body.orEmpty())
                        // With native toasts disabled the message is handed to the view model instead
                        if (mainViewModel.appConfig.value
                                ?.get("APP_ERROR_TOAST_ENABLED", false)?.asBoolean() == false
                        ) {
                            connectionViewModel.errorToast.value = Event(message.text)
                            return
                        }
                        // Reached when the config is null or "APP_ERROR_TOAST_ENABLED" is not
                        // explicitly false.
                        Toaster.show(this@MainActivity, message.toCharSequence())
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Used both as the flags argument for hiding the keyboard and as the default and off value
         * when reading the airplane-mode setting.
         */
        const val NO_FLAGS = 0

        // The start page, served from the app's assets by WebViewAssetClient.
        const val START_PAGE = "https://appassets.androidplatform.net/assets/index.html"
    }
}
