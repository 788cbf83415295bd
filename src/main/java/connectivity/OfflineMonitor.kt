/*
 * Toggles an offline banner through BannerManager. A feature with empty lifecycle hooks carries
 * the banner text, and a flag kept on the UI thread stops the banner from being added twice.
 */
package connectivity

import app.banner.BannerManager
import app.banner.Feature
import com.zennetix.core_wrapper.R
import com.zennetix.sportsdk.MainWebViewActivity
import com.zennetix.sportsdk.utils.BannerConfig

/** Shows the offline banner over the page and takes it away when the network is back. */
class OfflineMonitor(private val activity: MainWebViewActivity) {
    private val bannerManager by lazy { BannerManager(activity) }
    private var offlineShown = false

    /**
     * Only its bannerConfig is used; the lifecycle hooks do nothing.
     */
    private val offline = object : Feature.BaseFeature() {
        override fun start() {}
        override fun stop() {}
        override fun onEnable() {}
        override fun onDisable() {}
    }

    fun showOfflineScreen() {
        // Both entry points run on the UI thread, so offlineShown is read and written only there.
        activity.runOnUiThread {
            if (!offlineShown) {
                offlineShown = true
                offline.bannerConfig = BannerConfig(text = activity.getString(R.string.offline_message))
                bannerManager.addListener(offline)
            }
        }
    }

    fun onOnline() {
        activity.runOnUiThread {
            if (offlineShown) {
                offlineShown = false
                // Calling onOnline before any showOfflineScreen does nothing.
                bannerManager.removeListener(offline, animated = true)
            }
        }
    }
}
