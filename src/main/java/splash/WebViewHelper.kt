/*
 * Shows or fades out the activity's splash layout and reloads its main web view; setup and
 * applyConfig both just store the config.
 */
package splash

import android.view.View
import app.config3.Config
import com.zennetix.sportsdk.MainWebViewActivity
import extensions.fadeOut

/** The splash/loading screen over the main web view, shown until the page reports it is loaded. */
class WebViewHelper(private val activity: MainWebViewActivity) {
    private var config: Config? = null

    fun setup(config: Config) {
        this.config = config
    }

    fun applyConfig(config: Config) = setup(config)

    fun show() {
        // Full opacity is restored as well as visibility, so an alpha left by an earlier fade
        // cannot keep the layout dim.
        activity.binding.splashLayout.alpha = 1f
        activity.binding.splashLayout.visibility = View.VISIBLE
    }

    fun hide() {
        // runOnUiThread lets hide be called from any thread, while show and refresh touch views
        // directly and so must be called on the UI thread.
        activity.runOnUiThread { activity.binding.splashLayout.fadeOut(FADE_MILLIS) }
    }

    fun refresh() {
        activity.binding.mainWebView.reload()
    }

    private companion object {
        const val FADE_MILLIS = 200L
    }
}
