/*
 * Provides the shared setup for the PIN screen tests. ScriptLog is a Robolectric WebView shadow
 * that records each evaluated script in one list shared by all instances, then still lets
 * ShadowWebView handle the script. Screen clears that list, installs the device services and
 * starts the SDK and the main activity. It then stores credentials with the given login method.
 */
package app.pin

import android.os.Looper
import android.webkit.ValueCallback
import android.webkit.WebView
import androidx.fragment.app.Fragment
import org.robolectric.RuntimeEnvironment
import app.config3.Config
import app.login.LoginDetails
import app.login.UserDataRepository
import app.login.userData
import app.res.IdRes
import com.zennetix.sportsdk.MainWebViewActivity
import com.zennetix.sportsdk.Sdk
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWebView
import java.time.Duration
import testsupport.installDeviceServices

/** Keeps every script the app evaluates in a web view, not only the last one. */
@Implements(WebView::class)
class ScriptLog : ShadowWebView() {
    @Implementation
    override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
        scripts += script
        // Passing the call on keeps ShadowWebView's own record, such as its last evaluated script.
        super.evaluateJavascript(script, callback)
    }

    companion object {
        /**
         * Static across tests and web views; Screen clears it whenever one is created.
         */
        val scripts = mutableListOf<String>()
    }
}

/** The app started as the tests of these screens need it: main screen up, credentials stored. */
class Screen(val config: Config = Config(), method: String) {
    val activity: MainWebViewActivity

    init {
        ScriptLog.scripts.clear()
        val app = RuntimeEnvironment.getApplication()
        installDeviceServices(app)
        Sdk.start(config, app)
        activity = Robolectric.buildActivity(MainWebViewActivity::class.java).setup().get()
        // Written only after the activity exists, because the repository is built from it.
        repo().userData = repo().userData.copy(loginDetails = LoginDetails("bob", "s3cret"), loginMethod = method)
    }

    fun repo() = UserDataRepository(activity)
    fun idle(ms: Long = 50) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    /**
     * Returns whatever fragment the container holds, whether or not it is still added.
     */
    fun shown(): Fragment? = activity.supportFragmentManager.findFragmentById(IdRes.fragment_container)

    companion object {
        // The script expected when the stored credentials log in.
        const val LOGIN_SCRIPT = "mojitoNative.api.login(\"bob\", \"s3cret\"); console.log(\"send username\");"
    }
}
