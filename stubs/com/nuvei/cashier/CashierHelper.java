// Stand-in for the cashier SDK's CashierHelper (com.nuvei.cashier), which Maven Central does not
// serve. Used by app.banner.CashierBridge when the "nuvei" feature is on. It only tracks the
// connected WebView; no cashier service runs here, so no URL or activity result is taken over
// (every payment stays unhandled, i.e. unpaid).
package com.nuvei.cashier;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

public final class CashierHelper {
    private static WebView connectedWebView;

    private CashierHelper() {}

    public static void connect(WebView webView, Activity activity) {
        connectedWebView = webView;
    }

    public static void disconnect() {
        connectedWebView = null;
    }

    public static boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static boolean handleURL(Uri uri, Activity activity) {
        return false;
    }
}
