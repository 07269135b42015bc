/*
 * Checks under Robolectric that WebViewActivity loads the page passed as the "url" extra and
 * copies that page's title into its toolbar. It also checks that the activity loads nothing when
 * started with no intent.
 */
package com.quatanix.presentation.ui

import android.content.Intent
import android.webkit.WebView
import androidx.appcompat.widget.Toolbar
import com.quatanix.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebViewActivityTest {
    /**
     * Runs the activity through its whole start-up and returns its toolbar and web view as a pair,
     * so each test can destructure them.
     */
    fun open(i: Intent?) = buildActivity(WebViewActivity::class.java, i).setup().get()
        .let { it.findViewById<Toolbar>(R.id.toolbar) to it.findViewById<WebView>(R.id.webView) }

    @Test fun opensGivenPageAndShowsItsTitle() {
        val (t, w) = open(Intent(getApplication(), WebViewActivity::class.java).putExtra("url", "https://a.b/p"))
        assertEquals("https://a.b/p", shadowOf(w).lastLoadedUrl)
        // The shadow web view only records the URL it was given, so the title callback is driven
        // by hand. The activity must have set a chrome client, or the !! throws.
        shadowOf(w).webChromeClient!!.onReceivedTitle(w, "Page")
        assertEquals("Page", t.title)
    }

    /**
     * A null intent carries no "url" extra, so lastLoadedUrl stays null.
     */
    @Test fun loadsNothingWithoutUrl() = assertNull(shadowOf(open(null).second).lastLoadedUrl)
}
