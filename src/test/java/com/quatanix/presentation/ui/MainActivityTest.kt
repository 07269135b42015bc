package com.quatanix.presentation.ui

import android.app.Application
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Build
import android.provider.Settings
import android.webkit.WebView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.TestWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import app.log.LogState
import app.ui.FullscreenChromeClient
import app.ui.WebViewAssetClient
import com.google.firebase.Firebase
import com.google.firebase.crashlytics.crashlytics
import com.google.firebase.messaging.FirebaseMessaging
import com.quatanix.framework.worker.MonthlyFcmTokenSyncWorker
import com.tencent.mmkv.MMKV
import com.velrifen.service.DtVpnService
import com.velrifen.service.VpnServiceManager
import config.AppConfig
import config.ConfigProvider
import fragment.FirstHeadlessFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVpnService
import org.robolectric.util.ReflectionHelpers
import servers.ServerProfile
import storage.StorageRepository
import viewmodel.ConnectionViewModel
import viewmodel.Event
import viewmodel.MainViewModel
import viewmodel.NotificationViewModel
import viewmodel.VpnViewModel
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private lateinit var app: Application
    private lateinit var controller: ActivityController<MainActivity>
    private val activity get() = controller.get()
    /**
     * Each access asks the provider again, so after recreate this returns the new activity's view
     * model.
     */
    private val main get() = ViewModelProvider(activity)[MainViewModel::class.java]
    private val conn get() = ViewModelProvider(activity)[ConnectionViewModel::class.java]
    private val vpn get() = ViewModelProvider(activity)[VpnViewModel::class.java]
    private val storage get() = GlobalContext.get().get<StorageRepository>()

    @Before
    fun start() {
        app = RuntimeEnvironment.getApplication()
        // WorkManager and the notification permission must be ready before setup, because setup
        // schedules work and may post notifications.
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS)
        // VpnServiceManager.state is static, so each test starts from DISCONNECTED.
        VpnServiceManager.state = "DISCONNECTED"
        // setup() runs the activity through create, start and resume.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
    }

    private fun idle() = ShadowLooper.idleMainLooper()

    private fun lastToast() = ShadowToast.getTextOfLatestToast()?.toString()

    @Test
    fun startUpWiresKoinWebViewsReceiversFragmentsAndWork() {
        assertNotNull(main.sessionManager)
        val web = activity.primaryWebHolder!!.webView
        assertTrue(shadowOf(web).webViewClient is WebViewAssetClient)
        assertTrue(shadowOf(activity.secondaryWebHolder!!.webView).webChromeClient is FullscreenChromeClient)
        assertEquals(MainActivity.START_PAGE, shadowOf(web).lastLoadedUrl)
        // Three receivers are expected: those declared inside MainActivity plus
        // ActivityActionReceiver.
        assertEquals(3, shadowOf(app).registeredReceivers.count { it.broadcastReceiver.javaClass.name.startsWith(MainActivity::class.java.name) || it.broadcastReceiver is receiver.ActivityActionReceiver })
        // The traffic value comes from background work, which needs a short wait and an idle
        // before it is posted.
        Thread.sleep(50)
        idle()
        assertNotNull(conn.traffic.value)
        // The INITIALIZED flag in MMKV marks that the one-time setup has run.
        assertTrue(MMKV.defaultMMKV().getBoolean("INITIALIZED", false))
        // A second screen keeps the token: the one-time setup does not run again.
        val token = FirebaseMessaging.getInstance().token.result
        controller.recreate()
        idle()
        assertEquals(token, FirebaseMessaging.getInstance().token.result)
        // Recreation must not add a second headless fragment, and the activity keeps ten fragments
        // in all.
        assertEquals(1, activity.supportFragmentManager.fragments.count { it is FirstHeadlessFragment })
        assertEquals(10, activity.supportFragmentManager.fragments.size)
        val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("MonthlyFcmTokenSyncWorker").get()
        // The monthly token sync is queued as unique work, so it appears once.
        assertEquals(WorkInfo.State.ENQUEUED, work.single().state)
        controller.pause().stop().destroy()
        // Destroying the activity unregisters ActivityActionReceiver.
        assertTrue(shadowOf(app).registeredReceivers.none { it.broadcastReceiver is receiver.ActivityActionReceiver })
    }

    @Test
    fun activityActionsStayInsideTheAppBelowApi34() {
        controller.pause().stop().destroy()
        val sdk = Build.VERSION.SDK_INT
        // SDK_INT is static, so it is restored in finally for the other tests.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 33)
        try {
            Robolectric.buildActivity(MainActivity::class.java).setup()
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
        val registered = shadowOf(app).registeredReceivers.single { it.broadcastReceiver is receiver.ActivityActionReceiver }
        // Below API 34 the receiver is still registered as not exported.
        assertEquals(ContextCompat.RECEIVER_NOT_EXPORTED, registered.flags and ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    @Test
    fun resumeFiresSessionExpiredOnlyAfterFiveMinutes() {
        conn.sessionExpired.value = null
        controller.pause().resume()
        // A quick pause and resume leaves the session in place.
        assertNull(conn.sessionExpired.value)
        // Away for more than five minutes: the time stored on pause is moved back.
        controller.pause()
        MMKV.defaultMMKV().apply { putLong("lastTime", getLong("lastTime", 0) - 301_000) }
        controller.resume()
        assertNotNull(conn.sessionExpired.value)
    }

    @Test
    fun pageEventsAndMessagesRunInThePrimaryWebView() {
        val web = shadowOf(activity.primaryWebHolder!!.webView)
        conn.customEvent.value = Event("x")
        // The value is quoted as a JSON string inside a CustomEvent named dtunnel.
        assertTrue(web.lastEvaluatedJavascript.contains("CustomEvent('dtunnel', {detail: \"x\"})"))
        conn.outgoingMessage.value = Event("y")
        // Outgoing messages become a window.postMessage call with a JSON-quoted string and target
        // origin '*'.
        assertEquals("window.postMessage(\"y\", '*')", web.lastEvaluatedJavascript)
    }

    @Test
    fun workerHandsTheTokenOn() {
        TestWorkerBuilder.from(app, MonthlyFcmTokenSyncWorker::class.java, Executors.newSingleThreadExecutor()).build().doWork()
        // The worker stores the current FCM token under FCM_TOKEN.
        assertEquals(FirebaseMessaging.getInstance().token.result, storage.get(MainViewModel.FCM_TOKEN))
    }

    @Test
    fun routesAndBack() {
        val primary = shadowOf(activity.primaryWebHolder!!.webView)
        val secondary = shadowOf(activity.secondaryWebHolder!!.webView)
        main.route.value = Event("/views/home")
        // Routes under /views/ load in the primary web view, and all others load in the secondary
        // one.
        assertEquals("/views/home", primary.lastLoadedUrl)
        main.route.value = Event("/settings")
        assertEquals("/settings", secondary.lastLoadedUrl)
        secondary.setCanGoBack(true)
        // Back goes back in the secondary web view while it can; otherwise the activity finishes.
        activity.onBackPressed()
        assertEquals(1, secondary.goBackInvocations)
        secondary.setCanGoBack(false)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun messagesShowThroughTheFormatterOrGoToTheViewModel() {
        main.appConfig.value = AppConfig(mapOf("APP_SUCCESS_TOAST_ENABLED" to true, "APP_ERROR_TOAST_ENABLED" to true, "USER_BIOMETRICS_ENABLED" to true))
        main.successMessage.value = Event("<b>done</b>")
        // With toasts enabled, a success message is shown in a custom TextView with its HTML tags
        // removed.
        assertEquals("done", (ShadowToast.getLatestToast().view as TextView).text.toString())
        main.errorMessage.value = Event("failed")
        assertEquals("failed", lastToast())
        main.infoMessage.value = Event("info")
        assertEquals("info", lastToast())
        main.loadingMessage.value = Event("loading")
        // The loading toast is delayed by 150 ms, and loading is switched off at once.
        assertFalse(main.loading.value!!)
        ShadowLooper.idleMainLooper(150, java.util.concurrent.TimeUnit.MILLISECONDS)
        assertEquals("loading", lastToast())
        // With toasts disabled, messages go to the connection view model instead.
        main.appConfig.value = AppConfig(mapOf("USER_BIOMETRICS_ENABLED" to true))
        val shown = ShadowToast.shownToastCount()
        main.successMessage.value = Event("")
        // An empty success message is replaced by the toastWasUnsuccessful string.
        assertEquals(activity.getString(com.quatanix.R.string.toastWasUnsuccessful), conn.successToast.value!!.getContentIfNotHandled())
        main.errorMessage.value = Event("bad")
        assertEquals("bad", conn.errorToast.value!!.getContentIfNotHandled())
        ViewModelProvider(activity)[NotificationViewModel::class.java].messageFormatter.value = null
        main.appConfig.value = AppConfig(mapOf())
        main.successMessage.value = Event("hidden")
        // With no formatter and no flags, nothing is shown.
        assertEquals(shown, ShadowToast.shownToastCount())
        // Biometrics off unlocks and turns loading on.
        assertTrue(main.loading.value!!)
    }

    @Test
    fun airplaneModeAndConnectivity() {
        Settings.System.putInt(app.contentResolver, Settings.System.AIRPLANE_MODE_ON, 1)
        // The broadcast makes the activity read the system airplane setting.
        app.sendBroadcast(Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED))
        idle()
        assertTrue(conn.airplaneMode.value!!)
        val service = Robolectric.buildService(DtVpnService::class.java).create().get()
        VpnServiceManager.serviceRef = java.lang.ref.SoftReference(service)
        VpnServiceManager.state = "CONNECTED"
        conn.airplaneModeError.value = Event("airplane")
        // An airplane-mode error while the setting is on disconnects the service.
        assertEquals("DISCONNECTED", VpnServiceManager.state)
        Settings.System.putInt(app.contentResolver, Settings.System.AIRPLANE_MODE_ON, 0)
        VpnServiceManager.state = "CONNECTED"
        conn.airplaneModeError.value = Event("airplane")
        // With the setting off, the same error leaves the connection alone.
        assertEquals("CONNECTED", VpnServiceManager.state)
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        idle()
        // A connectivity change copies the service state into the VPN view model.
        assertEquals("CONNECTED", vpn.connectionState.value)
        conn.stopVpnRequest.value = Event(ServerProfile())
        // A stop request disconnects whatever profile it carries.
        assertEquals("DISCONNECTED", VpnServiceManager.state)
    }

    @Test
    fun vpnStartActsOnceAndReportsErrors() {
        ShadowVpnService.setPrepareResult(Intent("consent"))
        val request = Event<Any>(Unit)
        vpn.startRequest.value = request
        // One Event instance set on two LiveData is handled once, so consent is requested only
        // once.
        conn.startVpnRequest.value = request
        assertEquals("consent", shadowOf(activity).nextStartedActivityForResult.intent.action)
        assertNull(shadowOf(activity).nextStartedActivityForResult)
        ShadowVpnService.setPrepareResult(null)
        conn.startVpnRequest.value = Event(Unit)
        // With no profile selected, the start fails with the "no configuration selected" text.
        assertEquals("Nenhuma configuração selecionada", lastToast())
        vpn.connectRequest.value = Event(ServerProfile(name = "p"))
        // connectRequest selects the profile first, then the start fails on its empty username.
        assertEquals("p", GlobalContext.get().get<ConfigProvider>().profile()!!.name)
        assertEquals("Nome de usuário inválido", lastToast())
        // Invalid JSON in the current profile makes the start throw. The error is recorded in
        // Crashlytics, logged and shown as a toast.
        storage.put(ConfigProvider.CURRENT, "{")
        vpn.startRequest.value = Event(Unit)
        assertTrue(Firebase.crashlytics.recorded.isNotEmpty())
        assertTrue(LogState._entries.last().message.contains("JsonSyntaxException"))
        assertNotNull(lastToast())
    }

    @Test
    fun tokensDataAndPageMessagesReachTheirViewModels() {
        val notifications = ViewModelProvider(activity)[NotificationViewModel::class.java]
        notifications.fcmToken.value = Event("fcm")
        notifications.secretToken.value = Event("secret")
        conn.notificationData.value = Event("{\"a\":1}")
        assertEquals("fcm", storage.get(MainViewModel.FCM_TOKEN))
        assertEquals("secret", storage.get(MainViewModel.SECRET_TOKEN))
        // Each token and the notification data are saved in storage under their keys.
        assertEquals("{\"a\":1}", storage.get(NotificationViewModel.NOTIFICATION_DATA))
        val sent = shadowOf(app).broadcastIntents.size
        conn.tickerInterval.value = Event("1")
        // The ticker interval starts broadcasts on another thread, so the test waits before
        // counting them.
        Thread.sleep(100)
        assertTrue(shadowOf(app).broadcastIntents.size > sent)
    }
}
