/*
 * Wraps the form binding's bind call as a function that turns an inflated view into its binding.
 */
package app.login2

import android.view.View
import app.ui.binding.ScrollFormBinding as FragmentLoginBinding

object LoginBindingFactory: (View) -> FragmentLoginBinding {
    override fun invoke(view: View): FragmentLoginBinding {
        return FragmentLoginBinding.bind(view)
    }
}
