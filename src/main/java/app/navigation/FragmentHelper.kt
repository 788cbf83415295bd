/*
 * Both helpers act on the given FragmentManager; the pops are queued and run asynchronously.
 */
package app.navigation

import androidx.fragment.app.FragmentManager

/**
 * Back-stack helpers shared by the login, picker and secondary-page screens.
 */
object FragmentHelper {

    /** Pops every entry of the back stack. */
    fun clearBackStack(fragmentManager: FragmentManager) {
        // The count check skips the call on an empty stack; null with INCLUSIVE pops every entry.
        if (fragmentManager.backStackEntryCount > 0) {
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
    }

    /** Pops the top entry, closing the screen shown last. */
    fun close(fragmentManager: FragmentManager) {
        // On an empty back stack this pops nothing.
        fragmentManager.popBackStack()
    }
}
