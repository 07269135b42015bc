/*
 * Shows HTML5 fullscreen video by laying the WebView's custom view over the activity's decor view
 * and restoring the screen afterwards. Each of the two constructors fixes variant. Variant 0 holds
 * the activity through a SoftReference and skips work when the activity has been collected or its
 * decor is not a FrameLayout. Variant 1 holds a WebViewActivity directly and casts without checks.
 * onShowCustomView saves the current system UI visibility and requested orientation into fields,
 * and onHideCustomView puts them back and notifies the saved callback, so calls must come in
 * show-then-hide order. A non-null customView marks fullscreen as active.
 */
package app.ui

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.appcompat.widget.Toolbar
import com.quatanix.R
import com.quatanix.presentation.ui.WebViewActivity
import java.lang.ref.SoftReference

class FullscreenChromeClient : WebChromeClient {

    /**
     * Selects the branch in every override: 0 for the SoftReference constructor, 1 for the
     * WebViewActivity one.
     */
    val variant: Int
    val host: Any

    /**
     * Captured on show and restored on hide; these fields keep whatever the last show saved until
     * the next show replaces them.
     */
    var originalSystemUiVisibility = 0
    var originalOrientation = 0
    var customViewCallback: CustomViewCallback? = null
    var customView: View? = null

    constructor(activityRef: SoftReference<*>) : super() {
        variant = 0
        host = activityRef
    }

    constructor(activity: WebViewActivity) : super() {
        variant = 1
        host = activity
    }

    /**
     * A poster bitmap is decoded from resources only while a custom view is shown; otherwise this
     * returns null. Variant 0 also returns null once the activity has been collected.
     */
    public override fun getDefaultVideoPoster(): Bitmap? {
        return when (variant) {
            0 -> {
                val activity = (host as SoftReference<*>).`get`() as Activity?
                if (activity == null) null else if (customView != null) BitmapFactory.decodeResource(
                    activity.resources,
                    R.mipmap.video_poster
                ) else null
            }

            else -> if (customView == null) {
                null
            } else BitmapFactory.decodeResource(
                (host as WebViewActivity).applicationContext.resources,
                R.mipmap.video_poster
            )
        }
    }

    public override fun onHideCustomView() {
        when (variant) {
            0 -> {
                // If the activity has been collected, hide does nothing, so the view, the callback
                // and the saved state all stay as they were.
                val activity = (host as SoftReference<*>).`get`() as Activity?
                if (activity == null) {
                } else {
                    var declaredFromViewGroup: ViewGroup? = null
                    val decorView = activity.window.decorView
                    if (decorView is FrameLayout) {
                        declaredFromViewGroup = decorView
                    }
                    // The view, the saved state and the callback are reset only when the decor is
                    // a FrameLayout; otherwise the call returns without changes.
                    if (declaredFromViewGroup != null) {
                        declaredFromViewGroup.removeView(customView)
                        customView = null
                        activity.window.decorView.systemUiVisibility = originalSystemUiVisibility
                        activity.requestedOrientation = originalOrientation
                        if (customViewCallback != null) {
                            customViewCallback!!.onCustomViewHidden()
                        }
                        customViewCallback = null
                    }
                }
            }

            else -> {
                val activity = host as WebViewActivity
                val decorView = activity.window.decorView as FrameLayout
                decorView.removeView(customView)
                customView = null
                activity.window.decorView.systemUiVisibility = originalSystemUiVisibility
                activity.requestedOrientation = originalOrientation
                customViewCallback!!.onCustomViewHidden()
                customViewCallback = null
            }
        }
    }

    /**
     * Only the WebViewActivity variant copies the page title into its toolbar, and only when both
     * a holder and a toolbar exist. Variant 0 keeps the default behaviour.
     */
    public override fun onReceivedTitle(view: WebView?, title: String?) {
        when (variant) {
            1 -> {
                val context = host as WebViewActivity
                val holder = context.toolbarHolder
                if (holder != null) {
                    val toolbar = holder.toolbar as Toolbar?
                    if (null != toolbar) {
                        toolbar.title = title
                    }
                }
            }

            else -> super.onReceivedTitle(view, title)
        }
    }

    public override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
        when (variant) {
            0 -> {
                val activity = (host as SoftReference<*>).`get`() as Activity?
                if (activity == null) {
                } else {
                    // A second show while one view is active hides the current view and does not
                    // show the new one, so the caller must call show again afterwards.
                    if (customView != null) {
                        onHideCustomView()
                    } else {
                        customView = view
                        var declaredFromViewGroup: ViewGroup? = null
                        val decorView = activity.window.decorView
                        if (decorView is FrameLayout) {
                            declaredFromViewGroup = decorView
                        }
                        // The current values are saved before the flags change so that hide can
                        // restore them. The orientation is saved here but not changed.
                        originalSystemUiVisibility = activity.window.decorView.systemUiVisibility
                        originalOrientation = activity.requestedOrientation
                        customViewCallback = callback
                        declaredFromViewGroup?.addView(
                            customView,
                            FrameLayout.LayoutParams(-1, -1)
                        )
                        // The visibility flags are set after the view is attached and replace the
                        // saved value until hide restores it.
                        activity.window.decorView.systemUiVisibility = 3846
                    }
                }
            }

            else -> if (customView != null) {
                onHideCustomView()
            } else {
                // Follows the same sequence as variant 0 but with direct casts, so a decor that is
                // not a FrameLayout throws at the cast below.
                customView = view
                val context = host as WebViewActivity
                originalSystemUiVisibility = context.window.decorView.systemUiVisibility
                originalOrientation = context.requestedOrientation
                customViewCallback = callback
                val decorView = context.window.decorView as FrameLayout
                decorView.addView(customView, FrameLayout.LayoutParams(-1, -1))
                context.window.decorView.systemUiVisibility = 3846
            }
        }
    }
}
