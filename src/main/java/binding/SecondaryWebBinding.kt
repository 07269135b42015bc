/*
 * Finds the secondary web view in the main layout by id and keeps it in a binding.
 */
package binding

import android.view.View
import android.webkit.WebView
import com.quatanix.R

// The main layout's secondary web view, for routes outside "/views".
class SecondaryWebBinding(val webView: WebView) {
    companion object {
        fun bind(root: View) = SecondaryWebBinding(root.findViewById(R.id.secondaryWebView))
    }
}
