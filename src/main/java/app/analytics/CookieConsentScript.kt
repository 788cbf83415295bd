/*
 * Gives the web view handler a JavaScript snippet that grants consent to every cookie category. It
 * stores that consent both as cookies and as a localStorage settings entry.
 */
package app.analytics

import android.content.Context
import webview.CustomerViewHandler

/**
 * The expiry is computed from device time: 90*24*60*60*1000 = 7,776,000,000 ms. Every cookie is
 * set on path / so the whole site sees it.
 */
class CookieConsentScript(context: Context) : CustomerViewHandler(context) {

    // Stores consent to all cookie categories for 90 days
    override val cookieScript = """
                const d = new Date();
                d.setTime(d.getTime() + (90*24*60*60*1000));
                let expires = 'expires=' + d.toUTCString();
                function addCookie(name, value) {
                    document.cookie = name + '=' + value + ';' + expires + ';path=/';
                };
                addCookie('cookie_acknowledge', 1);
                addCookie('preferences', true);
                addCookie('statistics', true);
                addCookie('marketing', true);
                localStorage.setItem('cookieSettings', '{\"marketing\":true,\"preferences\":true,\"statistics\":true}');
            """.trimIndent()
}
