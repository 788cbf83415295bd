/*
 * Robolectric tests of pattern-lock login through LoginPresenter, with Screen hosting the shown
 * fragment and ScriptLog recording the scripts that run. draw turns dot numbers into a touch
 * gesture over the grid, and a stored pattern is read back through the repository as its dot
 * digits.
 */
package app.brivevik

import android.view.MotionEvent
import android.widget.GridView
import app.login2.LoginPresenter
import app.pin.Screen
import app.pin.ScriptLog
import app.prefs.PrefKey
import app.res.IdRes
import app.res.StringResources
import app.ui.binding.BriveVikBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import pattern.view.PatternPointView

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ScriptLog::class])
class PatternLoginTest {
    private val screen = Screen(method = PrefKey.PATTERN_LOCK_KEY.key)
    private val presenter = LoginPresenter(screen.activity, screen.config)

    private fun message() = BriveVikBinding.bind((screen.shown() as BriveVikFragment).requireView()).titleView.text.toString()

    /** Drags a finger over the given dots (1-based, row by row) of the pattern grid and lifts it. */
    private fun draw(vararg dots: Int) {
        val grid = (screen.shown() as BriveVikFragment).requireView().findViewById<GridView>(IdRes.patternView)
        // Dot n is grid child n - 1, and the gesture passes through each child's centre.
        val centers = dots.map { (grid.getChildAt(it - 1) as PatternPointView).center }
        centers.forEachIndexed { i, c ->
            val action = if (i == 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_MOVE
            grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, c.x.toFloat(), c.y.toFloat(), 0))
        }
        // Lifting at the last dot ends the gesture; idling then runs whatever the fragment posted
        // in response.
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, centers.last().x.toFloat(), centers.last().y.toFloat(), 0))
        screen.idle()
    }

    // J17: a new pattern is drawn and confirmed, then drawing it again logs in.
    @Test
    fun patternSetConfirmedThenLogsIn() {
        presenter.startAutoLogin(); screen.idle()
        draw(1, 2, 3, 6); draw(1, 2, 3, 6)
        assertEquals("1236", screen.repo().getLockPattern().pinNumber)
        assertEquals(PrefKey.PATTERN_LOCK_KEY.key, screen.repo().getLoginMethod())

        presenter.startAutoLogin(); screen.idle()
        draw(1, 2, 3, 6)
        // The third drawing matches the stored pattern, so the login script is run.
        assertTrue(ScriptLog.scripts.contains(Screen.LOGIN_SCRIPT))
    }

    @Test
    fun shortPatternRefusedAndMismatchedConfirmationCountsDown() {
        presenter.startAutoLogin(); screen.idle()
        draw(1, 2, 4)
        assertEquals(screen.activity.getString(StringResources.not_enough_connections), message())
        screen.idle(1100)

        draw(1, 3, 9) // the dots the lines cross are taken too: 1 2 3 6 9
        draw(7, 8, 9, 6)
        // The confirmation 7 8 9 6 differs from the first drawing, so nothing is stored and the
        // message gives the attempts left, 2.
        assertEquals(screen.activity.getString(StringResources.incorrect_pattern, "2"), message())
        assertEquals("", screen.repo().getLockPattern().pinNumber)
        screen.idle(1100)

        draw(1, 2, 3, 6, 9)
        // The first drawing, widened to 1 2 3 6 9 by the dots it crossed, is still pending, so
        // drawing that sequence confirms it.
        assertEquals("12369", screen.repo().getLockPattern().pinNumber)
    }

    @Test
    fun aRecycledPointViewIsNotShownInAnotherCell() {
        presenter.startAutoLogin(); screen.idle()
        val grid = (screen.shown() as BriveVikFragment).requireView().findViewById<GridView>(IdRes.patternView)
        // Asking for position 4 with child 0 as the convertView returns child 4, so a view bound
        // to one cell is not reused for another.
        assertSame(grid.getChildAt(4), grid.adapter.getView(4, grid.getChildAt(0), grid))
    }
}
