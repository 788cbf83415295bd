/*
 * Runs the password, remember-me, biometric and secondary-page login flows against the started SDK
 * under Robolectric. start() builds the SDK with optional analytics and payment hooks, starts it
 * and returns a LoginPresenter for the new activity. Each test then triggers a flow and lets the
 * main looper run with idle(). It checks the fragment container, the stored user data or the last
 * script evaluated in the main web view. When a flow needs credentials, they are written through
 * UserDataRepository before it starts. Biometric results are injected through the
 * BiometricViewModel, and the secondary page is driven through its WebViewClient.
 */
package app.login2

import android.net.Uri
import android.os.Looper
import android.webkit.WebResourceRequest
import androidx.biometric.BiometricPrompt
import androidx.biometric.BiometricViewModel
import androidx.lifecycle.ViewModelProvider
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.Fragment
import app.config3.Config
import app.config3.Features
import app.login.LoginDetails
import app.login.UserDataRepository
import app.login.userData
import app.prefs.PrefKey
import app.res.IdRes
import app.ui.binding.FrameWebBinding
import app.ui.binding.LinearButtonsBinding
import app.ui.binding.ScrollFormBinding
import deeplink.AnalyticsEventType
import deeplink.DeepLinkHandler
import deeplink.ParamKey
import deeplink.StringParam
import deeplink.TypedParams
import java.time.Duration
import java.util.concurrent.Executor
import webview.PaymentMethods
import com.zennetix.sportsdk.MainWebViewActivity
import com.zennetix.sportsdk.Sdk
import login.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testsupport.FakeAndroidKeyStore
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class LoginJobsTest {
    private lateinit var activity: MainWebViewActivity

    /** Starts the SDK (the app's titles, analytics and payment hooks as the embedding app hands them in) and the main screen. */
    private fun start(config: Config = Config(), analytics: DeepLinkHandler? = null, payments: PaymentMethods? = null): LoginPresenter {
        FakeAndroidKeyStore.install()
        Sdk.SdkBuilder().setSdkParams(Sdk.SdkParams()).setCustomString(Sdk.customString).apply {
            // The hooks are set only when given, so the other tests build the SDK without them.
            analytics?.let { setAnalyticsProvider(it) }
            payments?.let { setPaymentMethods(it) }
        }.build()
        Sdk.start(config, RuntimeEnvironment.getApplication())
        activity = Robolectric.buildActivity(MainWebViewActivity::class.java).setup().get()
        return LoginPresenter(activity, config)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    private fun shown(): Fragment? = activity.supportFragmentManager.findFragmentById(IdRes.fragment_container)?.takeIf { it.isAdded }
    private fun form() = ScrollFormBinding.bind((shown() as LoginFragment).requireView())
    /**
     * The last script evaluated in the main web view, as recorded by the Robolectric shadow; it is
     * null until a script has run.
     */
    private fun lastScript() = shadowOf(activity.binding.mainWebView).lastEvaluatedJavascript
    private fun repo() = UserDataRepository(activity)

    // J13: entered credentials are saved encrypted and the login script runs in the page.
    @Test
    fun passwordLoginSavesCredentialsAndRunsLoginScript() {
        start().startPasswordLogin(); idle()
        assertEquals("Log in to Sportsbook", form().labelText.text.toString())
        // Text typed into passwordField becomes the username and text in inputField becomes the
        // password, as the asserted LoginDetails shows; the spaces around the username are
        // trimmed.
        form().passwordField.setText(" bob ")
        form().inputField.setText("s3cret")
        form().secondButton.performClick(); idle()

        assertEquals(LoginDetails("bob", "s3cret"), repo().getLoginDetails())
        assertEquals("mojitoNative.api.login(\"bob\", \"s3cret\"); console.log(\"send username\");", lastScript())
        // Reads the raw preference file: it must hold data but must not contain the password in
        // plain text, which shows that the details are stored encrypted.
        val plain = activity.getSharedPreferences("ENCRYPTED_PREFS_NAME", 0).all.values.joinToString()
        assertTrue(plain.isNotEmpty() && !plain.contains("s3cret"))
    }

    @Test
    fun emptyFieldShowsErrorAndRunsNoScript() {
        start().startPasswordLogin(); idle()
        // Only the username is filled. The empty password field gets a single-space error, the
        // middle layout shows the login error text and no script runs.
        form().passwordField.setText("bob")
        form().secondButton.performClick(); idle()

        assertEquals(View.VISIBLE, form().middleLayout.visibility)
        assertEquals(activity.getString(R.string.login_error), form().subtitleText.text.toString())
        assertEquals(" ", form().inputLayout.error.toString())
        assertEquals(null, lastScript())
    }

    @Test
    fun reopenedFormShowsSavedUsernameNotPassword() {
        val presenter = start()
        repo().userData = repo().userData.copy(loginDetails = LoginDetails("bob", "s3cret"))
        presenter.startPasswordLogin(); idle()
        // The stored username comes back in passwordField, the field that takes the username.
        assertEquals("bob", form().passwordField.text.toString())
    }

    // J11: the secondary page opens from the register link and a tap on its close button closes it.
    @Test
    fun registerLinkOpensSecondaryPageAndCloseButtonClosesIt() {
        val urls = app.config3.UrlConfig(registration = app.config3.UrlConfig.URLParam(url = "https://example.com/register"))
        start(Config(features = Features(registration = true), urls = urls)).startPasswordLogin(); idle()
        // thirdButton is the register link. With the registration feature on, it opens
        // ExternalLinkFragment with the configured URL and the registration title as its LINK and
        // TITLE arguments.
        form().thirdButton.performClick(); idle()

        val page = shown() as ExternalLinkFragment
        assertEquals("https://example.com/register", page.requireArguments().getString("LINK"))
        assertEquals(activity.getString(R.string.registration), page.requireArguments().getString("TITLE"))

        val close = FrameWebBinding.bind(page.requireView()).closeButton
        // A down touch and then an up touch are sent to the close button's parent at half the
        // button's width and height, so the tap goes through the frame's touch dispatch rather
        // than performClick.
        val frame = close.parent as View
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, close.width / 2f, close.height / 2f, 0))
        }
        idle()
        assertTrue(shown() !is ExternalLinkFragment)
    }

    @Test
    fun sevenQuickTapsShowBuildInfo() {
        start().startPasswordLogin(); idle()
        // Six taps with no idle between them show no dialog; the seventh shows the build info
        // dialog, whose title starts with "Build Version".
        repeat(6) { form().bottomLayout.performClick() }
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog())
        form().bottomLayout.performClick()
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title.startsWith("Build Version"))
    }

    // J14: keep-me-logged-in runs the login script with the stored credentials after the delay.
    @Test
    fun rememberMeLogsInWithStoredCredentialsAfterDelay() {
        // The remember-me delay is 1000 ms, far longer than the 50 ms the first idle covers, so no
        // script has run right after the start.
        val presenter = start(Config(features = Features(keepMeLoggedInDelay = 1000)))
        repo().userData = repo().userData.copy(
            loginDetails = LoginDetails("bob", "s3cret"),
            loginMethod = PrefKey.KEEP_USER_LOGGED_IN_KEY.key
        )
        presenter.startAutoLogin(); idle()
        assertEquals(null, lastScript())
        // Polls up to 50 times, sleeping 100 ms of real time and idling after each sleep, so the
        // wait is about 5 s at most; once a script has appeared the remaining rounds do nothing.
        repeat(50) { if (lastScript() == null) { Thread.sleep(100); idle() } }
        assertEquals("mojitoNative.api.login(\"bob\", \"s3cret\"); console.log(\"send username\");", lastScript())
    }

    @Test
    fun autoLoginWithoutStoredMethodShowsPasswordForm() {
        // With no stored method, auto login falls back to the password form and runs no script.
        start().startAutoLogin(); idle()
        assertTrue(shown() is LoginFragment)
        assertEquals(null, lastScript())
    }

    private fun storeCredentials(method: String) {
        // Stores the test credentials together with the given login method before an auto login.
        repo().userData = repo().userData.copy(loginDetails = LoginDetails("bob", "s3cret"), loginMethod = method)
    }

    /** Delivers a prompt result as BiometricFragment does: to the app's callback, through the app's executor. */
    private fun biometric(result: BiometricPrompt.AuthenticationCallback.() -> Unit) {
        // The client callback and executor are read through reflection on BiometricViewModel's
        // declared getters by name. The result then runs on that executor, and idle lets the app
        // react.
        val model = ViewModelProvider(activity)[BiometricViewModel::class.java]
        fun get(name: String) = BiometricViewModel::class.java.getDeclaredMethod(name).apply { isAccessible = true }.invoke(model)
        val callback = get("getClientCallback") as BiometricPrompt.AuthenticationCallback
        (get("getClientExecutor") as Executor).execute { callback.result() }
        idle()
    }

    // J15: a recognised finger logs in with the stored credentials.
    @Test
    fun biometricSuccessLogsInWithStoredCredentials() {
        val presenter = start()
        storeCredentials(PrefKey.BIOMETRIC_KEY.key)
        presenter.startAutoLogin(); idle()
        // AuthenticationResult has no public constructor, so the first declared one is called with
        // a null crypto object and the biometric authentication type.
        val result = BiometricPrompt.AuthenticationResult::class.java.declaredConstructors.first()
            .apply { isAccessible = true }.newInstance(null, BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC)
        biometric { onAuthenticationSucceeded(result as BiometricPrompt.AuthenticationResult) }
        assertEquals("mojitoNative.api.login(\"bob\", \"s3cret\"); console.log(\"send username\");", lastScript())
    }

    @Test
    fun biometricCancelOpensPasswordFormAndErrorShowsDialogFirst() {
        val presenter = start()
        storeCredentials(PrefKey.BIOMETRIC_KEY.key)
        presenter.startAutoLogin(); idle()
        // The negative button means cancel, and the password form opens straight away.
        biometric { onAuthenticationError(BiometricPrompt.ERROR_NEGATIVE_BUTTON, "Cancel") }
        assertTrue(shown() is LoginFragment)

        // Removes the password form so the next attempt starts from the main screen.
        activity.supportFragmentManager.popBackStackImmediate()
        presenter.startAutoLogin(); idle()
        // Lockout first shows a dialog with the error message, and its tertiaryButton then opens
        // the password form.
        biometric { onAuthenticationError(BiometricPrompt.ERROR_LOCKOUT, "Too many attempts") }
        assertTrue(shown() !is LoginFragment)
        val dialog = LinearButtonsBinding.bind(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).view)
        assertEquals("Too many attempts", dialog.textView.text.toString())
        dialog.tertiaryButton.performClick(); idle()
        assertTrue(shown() is LoginFragment)
    }

    // J11: the secondary page reports portal events, hands payment URLs on and closes on a close URL.
    @Test
    fun secondaryPageSendsAnalyticsRoutesPaymentsAndCloses() {
        val events = mutableListOf<TypedParams>()
        val payments = mutableListOf<String>()
        val analytics = object : DeepLinkHandler() {
            override fun onEvent(event: TypedParams) { events += event }
        }
        val paymentMethods = object : PaymentMethods() {
            // A page that finishes at a URL containing this pattern closes the secondary page, as
            // the end of the test checks.
            override val successPatterns = listOf("status=success")
            // Claims only URLs that contain /pay/ and records each one it claims.
            override fun handleRequest(requestString: String, activity: androidx.fragment.app.FragmentActivity, view: android.webkit.WebView?) =
                requestString.contains("/pay/").also { if (it) payments += requestString }
        }
        start(Config(), analytics, paymentMethods).openFragment("Cashier", "https://example.com/cashier"); idle()
        val web = FrameWebBinding.bind((shown() as ExternalLinkFragment).requireView()).webView
        val client = shadowOf(web).webViewClient

        // The htcmd command is consumed, and its userId, amount and currency query values are
        // reported as a DEPOSIT_SUCCESS event with string params.
        assertTrue(client.shouldOverrideUrlLoading(web, request("htcmd:madeDeposit?userId=7&amount=10&currency=EUR")))
        val deposit = mapOf(ParamKey.USER_ID to StringParam("7"), ParamKey.AMOUNT to StringParam("10"), ParamKey.CURRENCY to StringParam("EUR"))
        assertEquals(TypedParams(AnalyticsEventType.DEPOSIT_SUCCESS, deposit), events.last())
        // A URL that the payment hook claims is also consumed and handed to the hook exactly once.
        assertTrue(client.shouldOverrideUrlLoading(web, request("https://psp.example.com/pay/1")))
        assertEquals(listOf("https://psp.example.com/pay/1"), payments)
        // A URL that nothing claims returns false, so the web view loads it itself.
        assertTrue(!client.shouldOverrideUrlLoading(web, request("https://example.com/cashier/step2")))

        client.onPageFinished(web, "https://example.com/done?status=success"); idle()
        assertEquals(null, shown())
    }

    /**
     * A bare WebResourceRequest for a main-frame GET with a user gesture and no redirect, which is
     * all shouldOverrideUrlLoading reads here.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }
}
