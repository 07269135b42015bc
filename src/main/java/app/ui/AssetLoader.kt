/*
 * Describes a web-view asset loader: an ordered list of path matchers, each passing matching
 * requests to a handler that reads app assets.
 */
package app.ui

import android.content.Context

// The path matchers of the asset loader, tried in order.
class AssetLoader(val matchers: List<PathMatcher>)

// Matches https requests to the authority whose path starts with path; handler serves them.
class PathMatcher(val path: String, val handler: AssetsPathHandler) {
    /**
     * Every matcher uses this same host, so only their paths tell them apart.
     */
    val authority = "appassets.androidplatform.net"
}

// Serves files from the app's assets; assetHelper.context is the context whose assets are read.
class AssetsPathHandler(context: Context) {
    val assetHelper = Helper(context)

    class Helper(val context: Context)
}
