/*
 * This is the WebChromeClient for the main page: it shows full-screen custom views on the window's
 * decor view and opens popups that the page asks for, holding only one DismissibleWebviewLayout at
 * a time. onCreateWindow builds the popup, gives it its own WebViewClient, chrome client and
 * download listener, attaches it, and hands its WebView back through the WebViewTransport in the
 * result message. The popup's client sends links to the external link handler, to analytics
 * deep-link handling or to the payment handler. It removes the popup when a link or download
 * leaves it or when a loaded URL matches a status filter. Permission requests and file choosers go
 * to the handlers given in the constructor.
 */
package app.res

import android.net.Uri
import android.os.Message
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.webkit.DownloadListener
import android.webkit.GeolocationPermissions
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import app.banner.DismissibleWebviewLayout
import app.config3.Config
import android.content.Intent
import android.content.pm.ActivityInfo
import app.links.ExternalLinkHandler
import webview.PaymentMethods
import app.webview.permission.WebviewPermissionHandler
import com.zennetix.sportsdk.Sdk

class PopupChromeClient(
    private val activity: AppCompatActivity,
    private val permissionHandler: WebviewPermissionHandler? = null,
    private val config: Config,
    private val fileChooserCallback: ((ValueCallback<Array<Uri>>?) -> Unit)? = null
) : WebChromeClient() {
    //region COMMON
    private val linkHandler by lazy { ExternalLinkHandler(activity, config) }
    /**
     * This is read once when the client is built, so later changes to Sdk.instance.paymentMethods
     * are not seen.
     */
    private val urlHandler: PaymentMethods = Sdk.instance.paymentMethods
    /**
     * The activity must implement WebviewPermissionHandler.ContextProvider or the cast throws
     * ClassCastException; with no handler, this code neither grants nor denies the request.
     */
    override fun onPermissionRequest(request: PermissionRequest?) {
        permissionHandler?.handlePermissionRequest(
            request = request,
            contextProvider = activity as WebviewPermissionHandler.ContextProvider
        )
    }
    //endregion
    //region CUSTOM VIEW
    private var customViewCallback: CustomViewCallback? = null
    private var customView: View? = null
    /**
     * A show request that arrives while a view is already displayed only hides the current one;
     * the new view is not shown and its callback is not stored.
     */
    override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
        if (customView != null) {
            onHideCustomView()
            return
        }
        customView = view
        customViewCallback = callback
        // This assumes the decor view is a FrameLayout; the custom view is added over the whole
        // window, above the activity content.
        val contentView = decorView as FrameLayout
        contentView.addView(customView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        decorView.setSystemUiVisibility(3846)
        // Orientation is freed while the custom view is shown and set back to portrait in
        // onHideCustomView.
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER
    }
    override fun onHideCustomView() {
        val contentView = decorView as FrameLayout
        // The callback is notified after the view is detached, and both fields are cleared so the
        // next onShowCustomView starts fresh.
        contentView.removeView(customView)
        customView = null
        customViewCallback?.onCustomViewHidden()
        customViewCallback = null
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT
    }
    //endregion
    //region POPUPS
    private var dialogWebView: DismissibleWebviewLayout? = null
    private val decorView
        get() = activity.window.decorView
    /**
     * This is the activity's android.R.id.content container, which holds popups, while custom
     * views go on the decor view above it.
     */
    private val contentView: ViewGroup
        get() = decorView.findViewById(android.R.id.content)
    /**
     * Returning true tells WebView that a window was created, even when resultMsg has no
     * transport; in that case the popup is attached but nothing is loaded into it.
     */
    override fun onCreateWindow(
        view: WebView?,
        isDialog: Boolean,
        isUserGesture: Boolean,
        resultMsg: Message?
    ): Boolean {
        // A popup still shown is closed first, so only one is held.
        removeDialogView()
        dialogWebView = DismissibleWebviewLayout(activity, null, 0, contentView).also {
            it.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        }
        configureDialogWebView()
        dialogWebView?.let {
            it.attach()
            val transport = resultMsg?.obj as? WebView.WebViewTransport ?: return true
            transport.webView = it.dismissibleWebview
            // Sending the message hands the popup's WebView back to WebView, which then loads the
            // requested page into it.
            resultMsg.sendToTarget()
        }
        return true
    }
    private fun removeDialogView() {
        contentView.removeView(dialogWebView)
        dialogWebView?.destroyWebView()
        dialogWebView = null
    }
    private fun configureDialogWebView() {
        dialogWebView?.apply {
            dismissibleWebview.setInitialScale(1)
            dismissibleWebview.settings?.apply {
                blockNetworkLoads = false
                javaScriptEnabled = true
                javaScriptCanOpenWindowsAutomatically = true
                domStorageEnabled = true
                setSupportZoom(false)
                useWideViewPort = true
            }
            dismissibleWebview.webViewClient = object : WebViewClient() {
                // Returning true keeps the popup from loading the URL. The branches are tried in
                // order, so a support link opens externally even if analytics or the payment
                // handler would also accept it.
                override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                    val uri = request?.url ?: return false
                    return when {
                        Sdk.instance.opensSupportExternally() && uri.host.toString().contains("support.operator.example") -> {
                            linkHandler.openUrl(uri.toString())
                            removeDialogView()
                            true
                        }
                        // An analytics deep link is delivered to the activity as an ACTION_VIEW
                        // intent, and then the popup closes.
                        Sdk.analyticsProvider.isHandledByThisApp(activity, uri.toString()) -> {
                            Sdk.analyticsProvider.onNewIntent(Intent(Intent.ACTION_VIEW, uri), activity)
                            removeDialogView()
                            true
                        }
                        // htcmd: links are swallowed only when the feature flag is on; otherwise
                        // they fall through to the payment handler, whose result decides whether
                        // the popup loads them.
                        uri.toString().startsWith("htcmd:") && config.features.useHtcmd -> {
                            true
                        }
                        else -> urlHandler.handleRequest(uri.toString(), activity, view)
                    }
                }
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    url ?: return
                    // Each status filter is matched as a substring of the finished URL, not the
                    // whole URL, and any match closes the popup.
                    for (closeUrl in urlHandler.getStatusFilters()) {
                        if (url.contains(closeUrl)) {
                            removeDialogView()
                        }
                    }
                }
                override fun onReceivedError(
                    view: WebView?,
                    request: WebResourceRequest?,
                    error: WebResourceError?
                ) {
                    // Load and HTTP errors are only logged, and the popup stays open.
                    super.onReceivedError(view, request, error)
                    Log.e(
                        "onCreateWindow",
                        "onCreateWindow new web view onReceivedError on: ${request?.url} with: ${error?.description}"
                    )
                }
                override fun onReceivedHttpError(
                    view: WebView?,
                    request: WebResourceRequest?,
                    errorResponse: WebResourceResponse?
                ) {
                    super.onReceivedHttpError(view, request, errorResponse)
                    Log.e(
                        "onCreateWindow",
                        "onCreateWindow new web view onReceivedHttpError on: ${request?.url} with: ${errorResponse?.reasonPhrase}"
                    )
                }
            }
            dismissibleWebview.webChromeClient = object : WebChromeClient() {
                override fun onShowFileChooser(
                    view: WebView?,
                    filePathCallback: ValueCallback<Array<Uri>>?,
                    fileChooserParams: FileChooserParams?
                ): Boolean {
                    // Returning true claims the chooser even when fileChooserCallback is null, in
                    // which case the page's callback is never invoked.
                    fileChooserCallback?.invoke(filePathCallback)
                    return true
                }
            }
            dismissibleWebview.setDownloadListener(object : DownloadListener {
                override fun onDownloadStart(
                    url: String?,
                    userAgent: String?,
                    contentDisposition: String?,
                    mimetype: String?,
                    contentLength: Long
                ) {
                    // The popup WebView does not save the download; the URL goes to the external
                    // link handler and the popup closes.
                    linkHandler.openUrl(url.toString())
                    removeDialogView()
                }
            })
        }
    }
    override fun onGeolocationPermissionsShowPrompt(origin: String, callback: GeolocationPermissions.Callback) {
        // Geolocation is granted to every origin that asks, for this request only, since retain is
        // false.
        callback.invoke(origin, true, false)
    }
    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: FileChooserParams?
    ): Boolean {
        // The main page's chooser follows the same rule as the popup's: it is always claimed and
        // left to fileChooserCallback.
        fileChooserCallback?.invoke(filePathCallback)
        return true
    }
    //endregion
}
