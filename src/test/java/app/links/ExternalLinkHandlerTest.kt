/*
 * Checks how ExternalLinkHandler picks where a link opens and how it handles a casino link. The
 * handler is built from a Config that Gson parses out of a small JSON object, so only the
 * externalLinksConfiguredByDbx flag and the externalApps map are set. When the flag is on, the
 * openExternal query value picks the target. Every other case falls back to the main web view.
 */
package app.links

import android.app.Activity
import android.content.Intent
import android.net.Uri
import app.config3.Config
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ExternalLinkHandlerTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun handler(dbxLinks: Boolean, apps: String = "{}") = ExternalLinkHandler(activity, Gson().fromJson(
        """{"features":{"externalLinksConfiguredByDbx":$dbxLinks},"externalApps":$apps}""", Config::class.java))

    @Test
    fun targetComesFromOpenExternal() {
        val links = handler(dbxLinks = true)
        fun target(url: String) = links.resolveTarget(Uri.parse(url))
        assertEquals(OpenTarget.BROWSER, target("https://a.test/x?openExternal=browser"))
        assertEquals(OpenTarget.SECONDARY_WEB_VIEW, target("https://a.test/x?openExternal=webview"))
        assertEquals(OpenTarget.CASINO, target("https://a.test/x?openExternal=casino"))
        // Matching is case-sensitive, so "Browser" is not recognised.
        assertEquals(OpenTarget.MAIN_WEB_VIEW, target("https://a.test/x?openExternal=Browser"))
        assertEquals(OpenTarget.MAIN_WEB_VIEW, target("mailto:x@a.test"))
        // With the flag off the query parameter is ignored.
        assertEquals(OpenTarget.MAIN_WEB_VIEW, handler(dbxLinks = false).resolveTarget(Uri.parse("https://a.test/?openExternal=browser")))
    }

    @Test
    fun casinoLinkWithNoAppInstalledOpensTheUrlOnce() {
        // Neither listed package is installed on the Robolectric device, so the handler opens the
        // URL itself with ACTION_VIEW.
        handler(dbxLinks = false, apps = """{"a":"com.casino.a","b":"com.casino.b"}""")
            .handleCasinoRequest("https://a.test/casino?game=1")
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://a.test/casino?game=1", opened.dataString)
        // A second started activity would mean the URL had been opened twice.
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
