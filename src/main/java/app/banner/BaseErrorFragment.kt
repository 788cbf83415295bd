/*
 * Abstract base for error fragments that records an optional error message and an identifying key
 * in its arguments, then removes whichever attached fragment carries that key. newInstance and
 * withArguments configure this same instance and return it, so they run before the fragment is
 * added; removeFragment needs a MainWebViewActivity context.
 */
package app.banner

import android.content.Context
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.zennetix.sportsdk.MainWebViewActivity
import com.zennetix.sportsdk.Sdk

abstract class BaseErrorFragment : Fragment() {

    abstract val argumentKey: String

    open var errorMessage: String? = null

    fun newInstance(
        error: String? = null,
        name: String = argumentKey,
    ): BaseErrorFragment {
        // The argumentKey entry is what removeFragment later looks for; errorMessage keeps the
        // message without reading the bundle back.
        arguments = bundleOf(
            argumentKey to name,
            errorKey to error,
        )
        errorMessage = error
        return this
    }

    /** The form the presenters call: newInstance with an optional message. */
    fun withArguments(withMessage: String? = null): BaseErrorFragment = newInstance(withMessage)

    fun removeFragment(context: Context) {
        val activity = context as MainWebViewActivity
        val fragmentManager = activity.supportFragmentManager
        val existingFragment =
            fragmentManager.fragments.firstOrNull { fragment ->
                val args = fragment.arguments ?: Bundle.EMPTY
                args.containsKey(argumentKey)
            }
        existingFragment?.let {
            // Once state is saved, a plain commit throws IllegalStateException, so the removal
            // then allows state loss.
            if (fragmentManager.isStateSaved) {
                fragmentManager.beginTransaction().remove(it).commitAllowingStateLoss()
            } else {
                fragmentManager.beginTransaction().remove(it).commit()
            }
        }
    }

    protected val config by lazy { Sdk.instance.config!! }

    private val errorKey = "Error"
}
