/*
 * Checks the two web clients that MainActivity installs. WebViewAssetClient serves asset files for
 * https requests to the asset host and hands other schemes to a VIEW intent.
 * FullscreenChromeClient attaches a custom view to the window decor in full screen and restores
 * the old state on hide. both() runs the chrome checks on the main activity and on
 * WebViewActivity.
 */
package app.ui

import android.app.Activity
import android.graphics.BitmapFactory.decodeResource
import android.net.Uri
import android.view.View
import android.webkit.*
import androidx.work.testing.WorkManagerTestInitHelper.initializeTestWorkManager
import com.quatanix.R
import com.quatanix.presentation.ui.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import java.lang.ref.SoftReference

@RunWith(RobolectricTestRunner::class)
class WebClientsTest {
    val app = getApplication()
    /**
     * The test WorkManager must be set up before the activity is built, and activities the
     * activity starts itself are cleared so later checks see only those the tests cause.
     */
    val main = initializeTestWorkManager(app).let { buildActivity(MainActivity::class.java).setup().get() }
        .also { shadowOf(it).clearNextStartedActivities() }
    val wv = main.primaryWebHolder!!.webView
    val vc = shadowOf(wv).webViewClient as WebViewAssetClient
    var hidden = 0
    val cb = WebChromeClient.CustomViewCallback { hidden++ }
    fun cc(w: WebView) = shadowOf(w).webChromeClient as FullscreenChromeClient
    fun get(u: String) = vc.shouldInterceptRequest(wv, object : WebResourceRequest {
        override fun getUrl() = Uri.parse(u)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = mapOf<String, String>()
    })
    fun both(): List<Pair<Activity, FullscreenChromeClient>> {
        val a = buildActivity(WebViewActivity::class.java).setup().get()
        return listOf(main to cc(wv), a to cc(a.findViewById(R.id.webView)))
    }

    @Test fun servesStartPageFromAssets() {
        // The start page the activity loaded is served from assets as text/html.
        val r = get(shadowOf(wv).lastLoadedUrl)!!
        assertEquals("text/html", r.mimeType)
        assertArrayEquals(app.assets.open("index.html").readBytes(), r.data.readBytes())
    }

    // Not covered: .svgz unzipping. Robolectric's assets are the .ap_ built from src/main/assets
    // only, which has no .svgz, and main assets may not be added for tests.

    @Test fun leavesOtherRequestsToWebView() {
        // Only https on the asset host under /assets/ is intercepted; http, ftp, another host or
        // another path all give null.
        for (u in listOf("http://appassets.androidplatform.net/assets/", "ftp://appassets.androidplatform.net/assets/",
                "https://a.b/assets/", "https://appassets.androidplatform.net/res/")) assertNull(u, get(u + "index.html"))
    }

    @Test fun missingAssetGivesEmptyResponse() {
        // A missing asset still gets a response, but with no data or MIME type, instead of falling
        // through to the network.
        val r = get("https://appassets.androidplatform.net/assets/no.js")!!
        assertNull(r.data)
        assertNull(r.mimeType)
    }

    @Test fun otherSchemesOpenViewIntent() {
        // https stays inside the WebView, while other schemes are taken over and opened outside.
        assertFalse(vc.shouldOverrideUrlLoading(wv, "https://a.b/"))
        assertTrue(vc.shouldOverrideUrlLoading(wv, "mailto:a@b.c"))
        val i = shadowOf(main).nextStartedActivity
        assertEquals("android.intent.action.VIEW mailto:a@b.c", "${i.action} ${i.data}")
    }

    @Test fun nothingOpensWithoutHandlerOrContext() {
        // With checkActivities on, a URL that no activity handles starts nothing, yet the client
        // still reports it as handled.
        shadowOf(app).checkActivities(true)
        assertTrue(vc.shouldOverrideUrlLoading(wv, "tel:1"))
        // The context is held weakly, and once it is cleared nothing is started either.
        vc.contextRef.clear()
        assertTrue(vc.shouldOverrideUrlLoading(wv, "market://x"))
        assertNull(shadowOf(main).nextStartedActivity)
    }

    @Test fun pageFinishedAcceptsCookies() {
        CookieManager.getInstance().setAcceptCookie(false)
        vc.onPageFinished(wv, null)
        assertTrue(CookieManager.getInstance().acceptCookie())
    }

    @Test fun showAndHideCustomView() = both().forEach { (a, c) ->
        val d = a.window.decorView
        val v = View(a)
        // These starting values are saved on show and must come back on hide.
        d.systemUiVisibility = 1
        a.requestedOrientation = 1
        c.onShowCustomView(v, cb)
        assertSame(d, v.parent)
        // The view fills the decor, since -1 is MATCH_PARENT in both directions.
        assertEquals(-1 to -1, v.layoutParams.run { width to height })
        assertEquals(3846, d.systemUiVisibility)
        assertTrue(decodeResource(a.resources, com.quatanix.R.mipmap.video_poster).sameAs(c.defaultVideoPoster))
        // The orientation changed while shown is overwritten by the one saved at show time.
        a.requestedOrientation = 0
        c.onHideCustomView()
        assertNull(v.parent)
        // Hiding restores the saved flags and orientation and calls the callback once.
        assertEquals(listOf(1, 1, 1), listOf(d.systemUiVisibility, a.requestedOrientation, hidden))
        // The poster is available only while a custom view is shown.
        assertNull(c.defaultVideoPoster)
        hidden = 0
    }

    @Test fun secondShowOnlyHidesFirst() = both().forEach { (a, c) ->
        val v = View(a)
        val w = View(a)
        c.onShowCustomView(v, cb)
        c.onShowCustomView(w, cb)
        assertNull(v.parent ?: w.parent)
        // A second show while one is active hides the first, calling its callback once, and does
        // not attach the new view.
        assertEquals(1, hidden)
        hidden = 0
    }

    @Test fun mainClientIdleOnceActivityGone() {
        val c = cc(wv)
        val v = View(main)
        c.onShowCustomView(v, cb)
        (c.host as SoftReference<*>).clear()
        assertNull(c.defaultVideoPoster)
        c.onHideCustomView()
        c.onShowCustomView(View(main), cb)
        assertSame(main.window.decorView, v.parent)
        assertEquals(0, hidden)
    }
}
