/*
 * Checks that appendRequiredParams adds what hasRequiredParams finds missing, while parameters
 * already present keep their values.
 */
package app.banner

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class UrlParamBuilderTest {

    @Test
    fun missingNativeParamsAreAddedOnceAndKeptParamsStay() {
        val url = "https://127.0.0.1/sports?hideMenu=1&lang=en"
        assertFalse(UrlParamBuilder.hasRequiredParams(url))
        val uri = UrlParamBuilder.appendRequiredParams(url)
        assertTrue(UrlParamBuilder.hasRequiredParams(uri.toString()))
        // getQueryParameters returns every value, so a single "1" shows hideMenu was not appended
        // again.
        assertEquals(listOf("1"), uri.getQueryParameters("hideMenu"))
        assertEquals("en", uri.getQueryParameter("lang"))
    }
}
