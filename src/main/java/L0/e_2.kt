package L0

import java.net.URLConnection

object e_2 {
    private val types = mapOf(
        "js" to "application/javascript", "mjs" to "application/javascript", "css" to "text/css",
        "json" to "application/json", "svg" to "image/svg+xml", "svgz" to "image/svg+xml",
        "woff" to "font/woff", "woff2" to "font/woff2", "webp" to "image/webp",
    )

    // The MIME type of a file name, by its extension; unknown ones are plain text.
    fun e(path: String): String =
        types[path.substringAfterLast('.', "").lowercase()] ?: URLConnection.guessContentTypeFromName(path) ?: "text/plain"
}
