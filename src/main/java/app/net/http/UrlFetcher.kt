/*
 * Reads a URL's body as text, with the kind of request chosen by an integer; only kind 0, a plain
 * GET, exists and any other kind throws.
 */
package app.net.http

import java.net.HttpURLConnection
import java.net.URL

/** Fetches URLs over the platform's HttpURLConnection (no OkHttp client). */
class UrlFetcher {
    fun fetch(kind: Int, url: String): String = when (kind) {
        // A plain GET; the body comes back as text. An error status throws IOException.
        0 -> {
            val connection = URL(url).openConnection() as HttpURLConnection
            try {
                connection.inputStream.bufferedReader().use { it.readText() }
            } finally {
                // Runs in finally, so the connection is released even when reading throws.
                connection.disconnect()
            }
        }
        else -> throw IllegalArgumentException("Unknown fetch kind $kind")
    }
}
