/*
 * Shows a single web page. onCreate inflates the layout, keeps the toolbar in a holder, turns on
 * JavaScript, attaches the asset and full-screen clients, and then loads the URL passed in.
 */
package com.quatanix.presentation.ui

import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import app.ui.FullscreenChromeClient
import app.ui.WebViewAssetClient
import com.quatanix.R
import java.lang.ref.SoftReference

/**
 * An in-app browser for the page in the intent's "url" extra, with its title in the toolbar.
 */
class WebViewActivity : AppCompatActivity() {
    var toolbarHolder: ToolbarHolder? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        toolbarHolder = ToolbarHolder(findViewById(R.id.toolbar))
        findViewById<WebView>(R.id.webView).apply {
            settings.javaScriptEnabled = true
            // The client holds only a soft reference, so it does not by itself keep the activity
            // alive.
            webViewClient = WebViewAssetClient(SoftReference(this@WebViewActivity))
            webChromeClient = FullscreenChromeClient(this@WebViewActivity)
            // With no extra, nothing is loaded and the view stays blank.
            intent.getStringExtra(EXTRA_URL)?.let { loadUrl(it) }
        }
    }

    class ToolbarHolder(val toolbar: Toolbar)

    companion object {
        const val EXTRA_URL = "url"
    }
}
