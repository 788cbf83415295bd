/*
 * Robolectric tests of AlertDialogHelper's three show forms: each test clicks buttons by id in the
 * latest shown dialog and records in calls which callbacks ran. tertiaryButton carries the
 * positive action; secondaryButton carries the negative one in the two-button forms and the
 * neutral one in the rate form.
 */
package app.banner

import android.app.Activity
import android.widget.Button
import app.res.IdRes
import app.res.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AlertDialogHelperTest {

    /**
     * The theme is set before setup, so it is in place before the dialogs inflate their layouts
     * against this activity.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).also { it.get().setTheme(R.style.AppTheme) }.setup().get()
    private val helper = AlertDialogHelper(activity)
    private val calls = mutableListOf<String>()

    private fun click(id: Int) = ShadowDialog.getLatestDialog().findViewById<Button>(id).performClick()

    @Test
    fun positiveButtonCallsBackAndClosesTheDialogAndItsType() {
        helper.show("Title", "Message", "OK", "Cancel", positiveButtonCompletion = { calls += "yes" },
            negativeButtonCompletion = { calls += "no" }, dialogType = DialogType.INAPPROPRIATE_DEVICE)
        assertTrue(helper.isShowing() && helper.isInappropriateDevice())
        click(IdRes.tertiaryButton)
        assertEquals(listOf("yes"), calls)
        // Closing clears the INAPPROPRIATE_DEVICE flag as well as the dialog.
        assertFalse(helper.isShowing() || helper.isInappropriateDevice())
    }

    @Test
    fun negativeButtonOfTheOtherCallFormsCallsTheirCallback() {
        helper.showDoubleButtonDialog("Title", "Message", "OK", "Cancel", onPositiveClick = { calls += "yes" },
            onNegativeClick = { calls += "no:${it != null}" })
        click(IdRes.secondaryButton)
        helper.show("Rate", positiveButtonText = "Yes", neutralButtonText = "No",
            onPositiveButtonTap = { calls += "rate" }, onNeutralButtonTap = { calls += "feedback" })
        click(IdRes.secondaryButton)
        assertEquals(listOf("no:true", "feedback"), calls)
    }
}
