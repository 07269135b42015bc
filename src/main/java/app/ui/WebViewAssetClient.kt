/*
 * Serves app assets from the APK to a WebView, flushes cookies after each page, and sends non-web
 * links to other apps. Each request is checked against pathRegistry's matchers. A match opens the
 * asset at the path after the prefix and streams it back, decompressing .svgz files on the way.
 * Requests with no match fall through to normal loading. The Context is read from a SoftReference
 * and must be present when the client is built, because the asset handler is created from it.
 */
package app.ui

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.AssetManager
import android.net.Uri
import android.util.Log
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import androidx.webkit.WebViewClientCompat
import androidx.webkit.internal.AssetHelper
import java.io.IOException
import java.lang.ref.SoftReference
import java.util.zip.GZIPInputStream

class WebViewAssetClient(val contextRef: SoftReference<Context>) : WebViewClientCompat() {

    // Serves the app's assets under the "/assets/" path
    val pathRegistry: AssetLoader =
        AssetLoader(
            listOf(
                Pair(
                    "/assets/",
                    AssetsPathHandler(
                        contextRef.get()!!
                    )
                )
            ).map {
                PathMatcher(it.first, it.second)
            }
        )

    override fun onPageFinished(view: WebView?, url: String?) {
        CookieManager.getInstance().apply {
            setAcceptCookie(true)
            acceptCookie()
            flush()
        }
    }

    override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
        val url = request.url
        // Only https URLs whose authority equals the matcher's and whose path starts with its
        // prefix are served. http and every other scheme skip the matcher.
        for (entry in pathRegistry.matchers) {
            val prefix = entry.path

            val handler = if (url.scheme == "http" ||
                (url.scheme != "http" && url.scheme != "https") ||
                url.authority != entry.authority ||
                !url.path.orEmpty()
                    .startsWith(prefix)
            ) {
                null
            } else entry.handler

            if (handler == null) {
                continue
            }

            // The prefix is removed by regex, so /assets/img/a.png becomes img/a.png. A remaining
            // leading slash is dropped next unless the whole path is a single slash.
            val path = url.path.orEmpty().replaceFirst(prefix.toRegex(), "")
            try {
                val assetHelper = handler.assetHelper
                var suffix = path
                if (suffix.length > 1 && suffix[0] == '/') {
                    suffix = path.substring(1)
                }

                val stream = assetHelper.context
                    .assets
                    .open(suffix, AssetManager.ACCESS_STREAMING)
                    .let { stream ->
                        // If it's an svgz file return a stream
                        // that will decompress the contents
                        return@let if (suffix.endsWith(".svgz")) {
                            // Only the streamed content is decompressed; the MIME type below is
                            // still guessed from the path.
                            GZIPInputStream(stream)
                        } else stream
                    }
                return WebResourceResponse(
                    AssetHelper.guessMimeType(path),
                    null,
                    stream
                )
            } catch (e: IOException) {
                Log.e("WebViewAssetLoader", "Error opening asset path: $path", e)
                // Returns an empty response rather than null, so a missing asset is answered here
                // instead of being loaded over the network.
                return WebResourceResponse(null, null, null)
            }
        }
        return null
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {

        // Returning false keeps http and https pages in the WebView. Any other scheme is handed to
        // an ACTION_VIEW intent and reported as handled, even when no app takes it or the context
        // has been collected.
        return if (url.startsWith("http:") || url.startsWith("https:")) {
            false
        } else {
            try {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                val context = contextRef.get()
                context?.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            }
            true
        }
    }

}
