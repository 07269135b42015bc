package app.net.http

import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request
import okhttp3.internal.connection.RealCall

/**
 * Runs one fetch when invoked. Kind 0 needs an HttpClientHolder payload; any other kind needs a
 * UrlFetcher payload, and a wrong payload type throws ClassCastException.
 */
class DeferredFetch(val url: String, val kind: Int, val payload: Any?) : () -> Any? {
    override fun invoke(): Any? {
        return when (kind) {
            0 -> {
                val holder = payload as HttpClientHolder
                // A canceled holder yields an empty string without sending a request.
                if (holder.canceled) {
                    ""
                } else {
                    // WebSocket schemes are mapped to their HTTP equivalents before parsing
                    val httpUrl = when {
                        url.startsWith("ws:", ignoreCase = true) -> "http:" + url.substring(3)
                        url.startsWith("wss:", ignoreCase = true) -> "https:" + url.substring(4)
                        else -> url
                    }
                    val request = Request.Builder().url(httpUrl.toHttpUrl()).build()
                    val call = holder.client.newCall(request)
                    holder.activeCall = call as RealCall
                    // Blocks until the whole body is read; a null body throws.
                    call.execute().body!!.string()
                }
            }
            else -> {
                val fetcher = payload as UrlFetcher
                fetcher.fetch(0, url)
            }
        }
    }
}
