/*
 * Hosts a web page with a title bar inside a fragment, styles it from the SDK config, and turns
 * in-page signals into analytics events and navigation. newInstance packs TITLE and LINK into the
 * arguments, and onViewCreated reads them. It pops the back stack when Sdk.config is null;
 * otherwise it styles the views, installs the web clients, loads the URL and connects
 * CashierBridge, which onDestroy disconnects. Navigations are tried in a fixed order: htcmd:
 * commands, ExternalUrlHandler, CashierBridge, then Sdk.paymentMethods. While the bridge is
 * enabled, each finished page gets a script that turns portal deposit messages into htcmd:
 * navigations, which come back through handleRequest.
 */
package app.login2

import android.app.Activity
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import app.banner.BaseErrorFragment
import app.banner.CashierBridge
import app.banner.FontSet
import app.banner.ViewBindingFactory
import app.config3.ColorParser
import app.links.ExternalUrlHandler
import app.navigation.FragmentHelper
import app.res.ColorRes
import app.res.LayoutRes
import app.res.PopupChromeClient
import com.zennetix.sportsdk.CommandParser
import com.zennetix.sportsdk.Sdk
import app.ui.binding.FrameWebBinding
import deeplink.AnalyticsEventType
import deeplink.ParamKey
import deeplink.ParamValue
import deeplink.StringParam
import deeplink.TypedParams

internal class ExternalLinkFragment : BaseErrorFragment() {
    override val argumentKey = TAG

    /**
     * Filled from the arguments in onViewCreated; bindContent uses "" for a null title or link.
     */
    private var link: String? = null
    private var title: String? = null

    /**
     * Supplies the URL fragments that close the screen and handles any navigation the earlier
     * routes decline.
     */
    private val linkHandler = Sdk.paymentMethods

    private val binding by ViewBindingFactory.viewBinding(this, FrameWebBinding::bind)

    internal companion object {
        private const val TAG = "externalLinkFragment"

        // newInstance() on the new fragment must leave arguments set, because requireArguments()
        // throws when they are null.
        fun newInstance(link: String?, title: String?) :BaseErrorFragment {
            val fragment = ExternalLinkFragment().newInstance()
            val args = bundleOf(
                "TITLE" to title,
                "LINK" to link
            )
            // Entries from newInstance() are copied over TITLE and LINK, so any same-named key
            // they carry wins.
            args.putAll(fragment.requireArguments())
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(LayoutRes.fragment_external_link, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        CashierBridge.disconnect()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // configureWebView dereferences Sdk.config with !!, so without a config the screen is
        // removed before any setup runs.
        if (Sdk.config == null) {
            requireActivity().supportFragmentManager.popBackStack()
            return
        }

        link = arguments?.getString("LINK")
        title = arguments?.getString("TITLE")

        applyColors()
        applyTypeface()

        setupCloseButton()
        // The clients are installed before bindContent starts the load, so the first page's
        // callbacks reach them.
        configureWebView()
        bindContent()
        configureWebSettings()

        CashierBridge.connect(binding.webView, requireActivity())
    }

    private fun applyTypeface() {
        val fontSet = FontSet(context)
        binding.titleText.typeface = fontSet.titleTypeface
    }

    private fun configureWebView() {
        binding.webView.webChromeClient = PopupChromeClient(
            activity = activity as AppCompatActivity,
            config = Sdk.config!!
        )

        binding.webView.webViewClient = object : WebViewClient() {
            // The script is injected on every finished page because a listener added by
            // evaluateJavascript lives only in the current document.
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)

                if (CashierBridge.isEnabled()) {
                    injectPortalEventScript()
                }

                if (url == null) return

                println("onPageFinished $url")
                // contains is a substring test, so a filter "done" matches ".../pay/done?x=1".
                // Every matching filter triggers removeFragment.
                val urlsToClose = linkHandler.getStatusFilters()

                // Leave the screen once the page reaches one of the closing URLs.
                urlsToClose.forEach { partialUrl ->
                    if (url.contains(partialUrl)){
                        removeFragment(context!!)
                    }
                }
            }

            // This overload also fires for failing subresources such as images, not only the main
            // page, so any failed resource shows the toast.
            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                (context as Activity?)?.runOnUiThread {
                    Toast.makeText(this@ExternalLinkFragment.context, "Something went wrong", Toast.LENGTH_SHORT).show()
                }
            }

            // Returning true stops the WebView from loading the URL itself, and returning false
            // lets it load. A request without a URL is simply loaded.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                val url = request?.url ?: return false
                val urlString = url.toString()

                // htcmd: is the in-page command channel, including the navigations built by the
                // injected portal script.
                if (urlString.startsWith("htcmd:")) {
                    handleRequest(url.toString())
                    return true
                }

                if (ExternalUrlHandler.canHandle(url.toString())) {
                    ExternalUrlHandler.handle(activity as AppCompatActivity, url.toString())
                    return true
                }

                // CashierBridge needs the activity, so it is only consulted while the fragment is
                // attached.
                if (activity != null) {
                    if (CashierBridge.handleUrl(Uri.parse(url.toString()), activity as AppCompatActivity)) {
                        return true
                    }
                }

                // Last resort: the payment handler's result decides whether the WebView loads the
                // URL. activity!! throws if the fragment has been detached.
                return linkHandler.handleRequest(url.toString(), activity!!, view)
            }
        }
    }

    private fun configureWebSettings() {
        binding.webView.settings.apply {
            javaScriptEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            domStorageEnabled = true
            setSupportZoom(false)
            // With multiple windows enabled, window.open requests go to the chrome client set in
            // configureWebView instead of replacing this page.
            setSupportMultipleWindows(true)
        }

        // This switch is static and applies to every WebView in the process, not just this one.
        WebView.setWebContentsDebuggingEnabled(Sdk.sdkParams.isDebuggable())
    }

    // Turns the portal's postMessage deposit events into htcmd: navigations.
    private fun injectPortalEventScript() {
        // The message data must be JSON whose payload is a query string. For example, payload
        // "action=made deposit&amount=10" becomes
        // "htcmd:portalEvent?event=deposit&action=made+deposit&amount=10". Any action not listed
        // returns before a navigation is made.
        val script =
            """
            window.addEventListener('message', (event) => {
                let eventName = "";
                let payload = new URLSearchParams(JSON.parse(event.data).payload);
                switch (payload.get('action')) {
                        case 'failed  deposit':
                        case 'failed  first deposit':
                            eventName = 'deposit_error';
                            break;

                        case 'made first deposit':
                            eventName = 'first_time_deposit';
                            break;

                        case 'made deposit':
                            eventName = 'deposit';
                            break;

                        default:
                            return;
                    }
                if(eventName.trim() !== "") {
                    let command = 'htcmd:portalEvent?event=' + eventName + "&" + payload;
                    console.log(command);
                    location.href = command;
                }
            })
            """.trimIndent()

        binding.webView.evaluateJavascript(script, null)
    }

    private fun bindContent() {
        binding.titleText.text = title ?: ""
        binding.webView.loadUrl(link ?: "")
    }

    /**
     * Each recognised command becomes one analytics event. Command types that are not listed fall
     * through to the else branch and are ignored.
     */
    private fun handleRequest(requestString: String) {
        val command = CommandParser.parse(requestString)

        println("Received HTCMD command: $requestString")

        // Absent deposit or registration fields are left out of the params.
        when (command){
            is CommandParser.Command.DepositMade -> {
                Sdk.analyticsProvider.onEvent(
                    TypedParams(
                        type = AnalyticsEventType.DEPOSIT_SUCCESS,
                        params = paramsOf(
                            ParamKey.USER_ID to command.userId?.let { StringParam(it) },
                            ParamKey.AMOUNT to command.amount?.let { StringParam(it) },
                            ParamKey.CURRENCY to command.currency?.let { StringParam(it) }
                        )
                    )
                )
            }
            is CommandParser.Command.DepositFirst -> {
                Sdk.analyticsProvider.onEvent(
                    TypedParams(
                        type = AnalyticsEventType.FIRST_DEPOSIT_SUCCESS,
                        params = paramsOf(
                            ParamKey.USER_ID to command.userId?.let { StringParam(it) },
                            ParamKey.AMOUNT to command.amount?.let { StringParam(it) },
                            ParamKey.CURRENCY to command.currency?.let { StringParam(it) }
                        )
                    )
                )
            }
            is CommandParser.Command.RegisterSuccess -> {
                Sdk.analyticsProvider.onEvent(
                    TypedParams(
                        type = AnalyticsEventType.REGISTRATION_SUCCESS,
                        params = paramsOf(
                            ParamKey.USER_ID to command.userId?.let { StringParam(it) },
                            ParamKey.USER_NAME to command.username?.let { StringParam(it) },
                        )
                    )
                )
                // Registration also closes the screen, but only after the event has been reported.
                requireActivity().supportFragmentManager.popBackStack()
            }
            is CommandParser.Command.UnknownCommand -> {
                println("Got unknown htcmd command: ${command.request}")
            }
            is CommandParser.Command.BetPlaced -> {
                // The bet event is sent only when resolveType maps betType to a known type; null
                // params become an empty map.
                Sdk.analyticsProvider.resolveType(command.betType)
                    ?.let {
                        val params = command.params?.mapValues { StringParam(it.value) } ?: emptyMap()
                        Sdk.analyticsProvider.onEvent(TypedParams(type = it, params = params))
                    }
            }
            else -> Unit
        }
    }

    /**
     * Drops pairs whose value is null. For example, (USER_ID to "u1", AMOUNT to null) gives
     * {USER_ID="u1"}. If a key repeats, toMap keeps its last value.
     */
    private fun paramsOf(vararg pairs: Pair<ParamKey, StringParam?>): Map<ParamKey, ParamValue> =
        pairs.mapNotNull { (key, value) -> value?.let { key to it } }.toMap()

    private fun setupCloseButton() {
        // The empty "closeExternalFragment" result is posted before closing, so a listener
        // registered for that key learns that the screen was dismissed by this tap.
        binding.frameLayout.setOnClickListener {
            activity?.supportFragmentManager?.setFragmentResult("closeExternalFragment", bundleOf())
            activity?.supportFragmentManager?.let { FragmentHelper.close(it) }
        }
    }

    /**
     * Each colour comes from the config when it is present and ColorParser returns a value.
     * Otherwise, as with a null config or an unparseable string, the bundled resource colour is
     * used.
     */
    private fun applyColors() {
        binding.root.setBackgroundColor(
            ColorParser.parseColor(Sdk.config?.style?.colors?.externalLinksBackground)
                ?: ContextCompat.getColor(binding.root.context, ColorRes.external_links_background)
        )

        binding.titleText.apply {
            setBackgroundColor(
                ColorParser.parseColor(Sdk.config?.style?.colors?.externalLinksTextViewBackground)
                    ?: ContextCompat.getColor(binding.root.context, ColorRes.external_links_text_view_background)
            )

            setTextColor(
                ColorParser.parseColor(Sdk.config?.style?.colors?.externalLinksTextViewTextColor)
                    ?: ContextCompat.getColor(binding.root.context, ColorRes.external_links_text_view_text_color)
            )
        }

        binding.closeButton.apply {
            backgroundTintList = ColorStateList.valueOf(
                ColorParser.parseColor(Sdk.config?.style?.colors?.externalLinksCloseButton)
                    ?: ContextCompat.getColor(binding.root.context, ColorRes.external_links_close_button)
            )
        }

        binding.webView.apply {
            setBackgroundColor(
                ColorParser.parseColor(Sdk.config?.style?.colors?.externalLinksWebView)
                    ?: ContextCompat.getColor(binding.root.context, ColorRes.external_links_web_view)
            )
        }
    }
}
