/*
 * Inflates every layout paired with a view binding and checks that bind accepts the inflated view
 * and keeps it as root, so each layout has the ids and view types its binding expects. The
 * inflater wraps the plain Application in the app theme so theme attributes in the layouts
 * resolve, and the FrameLayout parent supplies layout params without the views being attached.
 * After the pairs, the inflate factories of several bindings are called in their three forms: no
 * parent, a parent attached, and a parent not attached.
 */
package app.ui.binding

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.viewbinding.ViewBinding
import app.res.LayoutRes
import app.res.R
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class BindingInflateTest {

    @Test
    fun everyBindingBindsItsLayout() {
        val inflater = LayoutInflater.from(ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme))
        val parent = FrameLayout(inflater.context)
        // A missing id or a view of another type makes bind throw.
        listOf<Pair<Int, (View) -> ViewBinding>>(
            LayoutRes.fragment_pattern_login to BriveVikBinding::bind,
            R.layout.card_item to CardItemBinding::bind,
            R.layout.login_method_row to EmptyStateBinding::bind,
            LayoutRes.fragment_account_validation to FormBinding::bind,
            LayoutRes.fragment_external_link to FrameWebBinding::bind,
            LayoutRes.inputDialog to InputDialogBinding::bind,
            LayoutRes.linearButtons to LinearButtonsBinding::bind,
            LayoutRes.fragmentLoginMethodsSelection to ListToolbarBinding::bind,
            R.layout.loading_view to LoadingBinding::bind,
            R.layout.pin_entry to PinEntryBinding::bind,
            LayoutRes.quickPinLogin to PinLoginBinding::bind,
            LayoutRes.radioItem to RadioItemBinding::bind,
            LayoutRes.loginOptionPicker to RecyclerPanelBinding::bind,
            LayoutRes.scrollButtons to ScrollButtonsBinding::bind,
            LayoutRes.fragment_login to ScrollFormBinding::bind,
            LayoutRes.settingsLayout to SettingsBinding::bind,
            LayoutRes.webLayout to WebLayoutBinding::bind,
        ).forEach { (layout, bind) ->
            val root = inflater.inflate(layout, parent, false)
            // assertSame shows bind wraps the view it was given rather than inflating its own.
            assertSame(root, bind(root).root)
        }
        // The inflate forms go through the same layouts.
        InputDialogBinding.inflate(inflater)
        LinearButtonsBinding.inflate(inflater)
        // With true the inflated view is added to parent; with false parent only supplies layout
        // params.
        ScrollButtonsBinding.inflate(inflater, parent, true)
        SettingsBinding.inflate(inflater, parent, false)
        WebLayoutBinding.inflate(inflater)
    }
}
