/*
 * Tests the binding delegate from ViewBindingFactory.create in a fragment that inflates the linear
 * buttons layout. While one view lives, every read returns the same binding; after detach and
 * attach destroy and recreate the view, a new binding is built on the new root.
 */
package app.banner

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.res.LayoutRes
import app.res.R
import app.ui.binding.LinearButtonsBinding
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ViewBindingFactoryTest {

    class ButtonsFragment : Fragment() {
        /**
         * LinearButtonsBinding::bind is what the delegate calls on the fragment's view to make a
         * binding.
         */
        val binding by ViewBindingFactory.create(this, LinearButtonsBinding::bind)
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
            inflater.inflate(LayoutRes.linearButtons, container, false)
    }

    @Test
    fun bindingIsCachedPerViewAndRebuiltForANewView() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java)
            .also { it.get().setTheme(R.style.AppTheme) }.setup().get()
        val fragment = ButtonsFragment()
        // commitNow runs the transaction at once, so the view exists before the binding is read.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val first = fragment.binding
        assertSame(first, fragment.binding)
        activity.supportFragmentManager.beginTransaction().detach(fragment).commitNow()
        activity.supportFragmentManager.beginTransaction().attach(fragment).commitNow()
        assertNotSame(first, fragment.binding)
        assertSame(fragment.requireView(), fragment.binding.root)
    }
}
