/*
 * Binds the main layout's root view to its primary web view, found by id, and keeps both.
 */
package binding

import android.view.View
import android.webkit.WebView
import com.quatanix.R

// The main layout's primary web view; e is the layout's root, whose window token hides the keyboard.
class MainWebBinding(val e: View, val webView: WebView) {
    companion object {
        fun bind(root: View) = MainWebBinding(root, root.findViewById(R.id.primaryWebView))
    }
}
