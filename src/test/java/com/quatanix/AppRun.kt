/*
 * Boots the application and MainActivity through resume under Robolectric and prints what a user
 * would see. It prints the URL each web view loaded, the latest toast, posted notifications and
 * fragment tags. It asserts nothing, so its output is for reading.
 */
package com.quatanix

import android.app.NotificationManager
import android.content.Context
import android.webkit.WebView
import androidx.work.testing.WorkManagerTestInitHelper
import com.quatanix.presentation.ui.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/**
 * Starts the app as a device would (DtApplication, then MainActivity through resume) and prints
 * what the screen shows. Run with: mvn test -Dtest=AppRun
 */
@RunWith(RobolectricTestRunner::class)
class AppRun {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // The test WorkManager must exist before the activity is set up.
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Idling the looper runs the work the startup posted, so the printed state includes it.
        ShadowLooper.idleMainLooper()
        println("== ${app.getString(R.string.app_name)}: ${activity.javaClass.simpleName} resumed")
        for ((name, view) in listOf("primary" to activity.primaryWebHolder?.webView, "secondary" to activity.secondaryWebHolder?.webView)) {
            println("web view $name: ${view?.let { shadowOf(it as WebView).lastLoadedUrl }}")
        }
        // The toast is printed only when at least one was shown, so an empty run prints no line.
        ShadowToast.shownToastCount().takeIf { it > 0 }?.let { println("toast: ${ShadowToast.getTextOfLatestToast()}") }
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
        // Title and text are read from the standard notification extras keys.
        notifications.forEach { println("notification: ${it.extras.getCharSequence("android.title")} ${it.extras.getCharSequence("android.text")}") }
        println("fragments: ${activity.supportFragmentManager.fragments.map { it.tag }}")
    }
}
