package app.login2

import android.content.Context
import android.util.Log
import app.analytics.Analytics
import app.banner.ScriptBuilder
import app.config3.Config
import app.login.UserDataRepository
import app.login.userData
import com.zennetix.sportsdk.CommandParser
import com.zennetix.sportsdk.MainWebViewActivity
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.runBlocking

/**
 * Encapsulates the "remember me" (keep-user-logged-in) login flow.
 *
 * Loads the saved credentials from [UserDataRepository], fills the login form
 * through a platform-specific script (Playtech / Mojito) after a configured delay,
 * and logs an analytics event.
 */
class RememberMeLogin(
    private val context: Context,
    private val config: Config,
) {
    private val sessionHelper = UserDataRepository(context)

    /**
     * Throws ClassCastException if the context is not a MainWebViewActivity.
     */
    private val activity: MainWebViewActivity
        get() = context as MainWebViewActivity

    fun login() {
        // Blocks the calling thread until the saved user data is read, so the script is always
        // built from loaded credentials.
        val userData = runBlocking { sessionHelper.userData }
        val user = userData.loginDetails.userName
        val pass = userData.loginDetails.password
        // On Playtech, a null or empty user name or password is replaced with a fixed placeholder.
        // The other branch passes the values through unchanged, including null.
        val script = if (config.features.isPlaytech) {
            val u = if (user.isNullOrEmpty()) "sports_android_faulty_user" else user
            val p = if (pass.isNullOrEmpty()) "sports_android_faulty_pass" else pass
            CommandParser.JsBridge.loginScript(u, p)
        } else {
            ScriptBuilder.loginScript(user, pass)
        }
        activity.runOnUiThread { runScriptAfterDelay(this, activity, script) }
    }

    private companion object {
        fun runScriptAfterDelay(
            rememberMe: RememberMeLogin,
            activity: MainWebViewActivity,
            script: String,
        ) {
            // Each call starts a new Timer that runs the task once after rememberMeDelay
            // milliseconds; the task then cancels the Timer, ending its thread. The analytics event
            // below is logged immediately, before the script has run.
            val timer = Timer()
            timer
                .schedule(
                    DelayedScriptTask(activity, script, timer),
                    rememberMe.config.features.keepMeLoggedInDelay,
                )
            Analytics.logEvent(
                rememberMe.context,
                rememberMe.config,
                "native_login",
                "Login_success",
                "Remember me",
            )
        }
    }

    private class ScriptRunnable(
        private val script: String,
        private val activity: MainWebViewActivity
    ) : Runnable {
        override fun run() {
            // The script carries the user's credentials, so only its evaluation is logged.
            Log.d("WebLogs", "Evaluating login script")
            activity.binding.webView.evaluateJavascript(script, null)
        }
    }

    private class DelayedScriptTask(
        private val activity: MainWebViewActivity,
        private val script: String,
        private val timer: Timer
    ) : TimerTask() {
        override fun run() {
            // TimerTask runs on the Timer's own thread, so the WebView call is posted back to the
            // UI thread.
            activity.runOnUiThread(ScriptRunnable(script, activity))
            timer.cancel()
        }
    }
}
