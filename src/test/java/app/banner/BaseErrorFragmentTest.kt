/*
 * Checks that withArguments returns the same fragment, stores argumentKey as both key and value in
 * its arguments, and sets errorMessage; a later call without a message sets errorMessage back to
 * null.
 */
package app.banner

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class BaseErrorFragmentTest {

    /**
     * Gives the abstract base the argumentKey it needs.
     */
    class KeyedFragment : BaseErrorFragment() {
        override val argumentKey = "keyedFragment"
    }

    @Test
    fun withArgumentsMarksTheFragmentByItsKeyAndCarriesTheMessage() {
        val fragment = KeyedFragment()
        assertSame(fragment, fragment.withArguments(withMessage = "Wrong username or password"))
        assertEquals("keyedFragment", fragment.requireArguments().getString("keyedFragment"))
        assertEquals("Wrong username or password", fragment.errorMessage)
        fragment.withArguments()
        assertEquals(null, fragment.errorMessage)
    }
}
