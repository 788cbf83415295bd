/*
 * Counts rapid taps on a view and, when enough arrive within a three second window, shows a dialog
 * with build and environment details read from the SDK, config, web view and stored preferences. A
 * java.util.Timer resets the counter after the window, and its task hops to the UI thread so
 * tapCount and timerActive are only touched there. Each tap also hides the keyboard.
 */
package app.banner

import android.app.AlertDialog
import android.content.Context
import android.view.View
import androidx.core.content.ContextCompat
import app.config3.ColorParser
import app.config3.Config
import app.prefs.PrefKey
import app.prefs.PrefsManager
import app.res.ColorRes
import app.utils.KeyboardUtils
import com.zennetix.sportsdk.MainWebViewActivity
import com.zennetix.sportsdk.Sdk
import java.util.Timer
import java.util.TimerTask

class BuildInfoTapListener constructor(
    private val context: Context,
    private val config: Config,
) : View.OnClickListener {
    private var tapCount = 0
    private lateinit var timer: Timer
    private lateinit var timerTask: TimerTask
    private var timerActive = false
    /**
     * The cast throws ClassCastException unless the context is a MainWebViewActivity.
     */
    private val activity = context as MainWebViewActivity

    // Shows the build info dialog once enough taps arrive before the three second reset fires.
    private fun handleTap() {
        // Taps one to six only count; the seventh tap inside the window, with tapCount already 6,
        // shows the dialog and resets.
        if (tapCount >= 6) {
            showBuildInfo()
            // timer is always set here, because tapCount can only reach 6 after the first tap
            // has scheduled a task. Cancelling the timer drops its task and ends its thread.
            timer.cancel()
            tapCount = 0
            timerActive = false
            return
        }

        // Later taps in an open window return after this increment, so the three seconds run from
        // the first tap, not the latest.
        tapCount++

        if (timerActive) return

        timer = Timer()
        timerTask = object : TimerTask() {
            override fun run() {
                // Cancelling inside the task ends the timer thread once its single run is done.
                timer.cancel()
                // The counter and flag are only changed on the UI thread, where taps arrive.
                activity.runOnUiThread {
                    tapCount = 0
                    timerActive = false
                }
            }
        }
        timer.schedule(timerTask, 3000)
        timerActive = true
    }

    private fun showBuildInfo() {
        val environment = activity.binding.webView.url ?: "unknown"
        val baseUrl = config.urls.base.url.ifEmpty { "unknown" }
        val storage = PrefsManager(context)
        val mojitoVersion = storage.getString(PrefKey.MOJITO_VERSION, null) ?: "unknown"
        // takeIf turns an empty stored value into null, so the elvis fallback covers both empty
        // and missing values.
        val registrationUrl =
            storage.getString(PrefKey.REGISTRATION_URL, null).takeIf {
                it.isNullOrEmpty().not()
            } ?: "unknown"
        val forgotDetailsUrl =
            storage.getString(PrefKey.FORGOT_DETAILS_URL, null).takeIf {
                it.isNullOrEmpty().not()
            } ?: "unknown"

        val builder: AlertDialog.Builder = AlertDialog.Builder(context)
        builder.setTitle("Build Version: ${Sdk.instance.buildInfo.versionName}")
            .setMessage(
                "Package name:\n${context.packageName} \n\n" +
                        "Build type:\nrelease \n\n" +
                        "BaseUrl:\n${baseUrl} \n\n" +
                        "CurrentEnvironment:\n${environment} \n\n" +
                        "Mojito Version: ${mojitoVersion} \n\n" +
                        "Registration Link: ${registrationUrl} \n\n" +
                        "Forgot Password Link: ${forgotDetailsUrl}"
            ).setPositiveButton("OK", null)

        val alertDialog = builder.create()
        alertDialog.show()

        // getButton is read after show(), once the dialog has built its buttons.
        val positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
        val colorHex = ColorParser.parse(config.style.colors.forceUpgradePositiveButtonTextColor)
        // When the configured color does not parse, the resource color is used instead.
        val foregroundColor =
            colorHex ?: ContextCompat.getColor(context, ColorRes.dialog_positive_button_text)
        positiveButton.setTextColor(foregroundColor)
    }

    override fun onClick(view: View?) {
        handleTap()

        view?.apply {
            KeyboardUtils.hideKeyboard(this)
        }
    }

}
