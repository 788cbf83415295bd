/*
 * Offers three entry points that all end in one FragmentViewBindingDelegate, built from a fragment
 * and a bind function such as a generated binding's bind. create and viewBinding take the fragment
 * explicitly. invoke returns a PropertyDelegateProvider, so `by` supplies the owning fragment when
 * the property is declared.
 */
package app.banner

import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import com.zennetix.sportsdk.utils.FragmentViewBindingDelegate
import kotlin.properties.PropertyDelegateProvider

/**
 * The forms the fragments use to get a view binding that is cached per view lifecycle
 * (FragmentViewBindingDelegate).
 */
object ViewBindingFactory {
    fun <T : ViewBinding> create(fragment: Fragment, bind: (View) -> T) = FragmentViewBindingDelegate(fragment, bind)

    /**
     * Alias of create, with the same arguments and result.
     */
    fun <T : ViewBinding> viewBinding(fragment: Fragment, bind: (View) -> T) = create(fragment, bind)

    /** `by ViewBindingFactory(bind)`: the fragment is the one the property belongs to. */
    operator fun <T : ViewBinding> invoke(bind: (View) -> T) =
        PropertyDelegateProvider<Fragment, FragmentViewBindingDelegate<T>> { fragment, _ -> create(fragment, bind) }
}
