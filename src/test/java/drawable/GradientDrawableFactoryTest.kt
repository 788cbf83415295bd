/*
 * Checks that createGradientDrawable turns four named corner radii into GradientDrawable's
 * eight-value cornerRadii array.
 */
package drawable

import org.junit.Assert.assertArrayEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class GradientDrawableFactoryTest {

    @Test
    fun cornersFollowAndroidOrderTopLeftTopRightBottomRightBottomLeft() {
        val drawable = createGradientDrawable(
            color = 0xFF000000.toInt(),
            topLeftCorner = 1f, topRightCorner = 2f, bottomRightCorner = 3f, bottomLeftCorner = 4f
        )
        // Each corner gives an x and a y radius side by side, clockwise from top left, so 1, 2, 3,
        // 4 become 1, 1, 2, 2, 3, 3, 4, 4; a delta of 0 demands exact values.
        assertArrayEquals(floatArrayOf(1f, 1f, 2f, 2f, 3f, 3f, 4f, 4f), drawable.cornerRadii, 0f)
    }
}
