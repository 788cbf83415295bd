/*
 * check calls onUpdateAvailable at most once, and only when the activity is not finishing, no
 * inappropriate-device dialog is flagged, and the update type is anything but NoAvailableUpdate.
 */
package upgrade

import android.app.Activity
import app.banner.AlertDialogHelper
import app.config3.Config
import app.config3.UpdateModel

/**
 * Decides whether the update overlay is brought up: only when the config offers an update and no
 * inappropriate-device dialog is blocking the app.
 */
class UpgradeChecker(
    private val activity: Activity,
    private val config: Config,
    private val dialogHelper: AlertDialogHelper
) {
    fun check(onUpdateAvailable: () -> Unit) {
        if (activity.isFinishing || dialogHelper.isInappropriateDevice()) return
        if (config.update.updateType == UpdateModel.UpdateType.NoAvailableUpdate) return
        onUpdateAvailable()
    }
}
