/*
 * Looks up the main screen's views once, at construction, from the inflated activity_main_web_view
 * layout; the info banner gets its own binding over its subtree.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.viewbinding.ViewBinding
import com.zennetix.core_wrapper.R

/** Views of res/layout/activity_main_web_view.xml. */
class ActivityMainWebViewBinding private constructor(private val rootView: FrameLayout) : ViewBinding {
    val mainWebView: WebView = rootView.findViewById(R.id.mainWebView)
    /**
     * Another name for mainWebView; it is the same instance.
     */
    val webView: WebView get() = mainWebView
    val backgroundView: View = rootView.findViewById(R.id.backgroundView)
    val splashLayout: View = rootView.findViewById(R.id.splashLayout)
    val debugButton: View = rootView.findViewById(R.id.debugButton)
    val infoBannerLayout: View = rootView.findViewById(R.id.infoBannerLayout)
    val infoBanner: InfoBannerBinding = InfoBannerBinding.bind(rootView.findViewById(R.id.infoBanner))

    override fun getRoot(): FrameLayout = rootView

    companion object {
        /**
         * The layout is inflated without a parent, and its root must be a FrameLayout or the cast
         * throws.
         */
        fun inflate(inflater: LayoutInflater): ActivityMainWebViewBinding =
            ActivityMainWebViewBinding(
                inflater.inflate(R.layout.activity_main_web_view, null, false) as FrameLayout
            )
    }
}
