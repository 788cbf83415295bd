package savedstate

import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.savedstate.SavedStateRegistry
import androidx.savedstate.SavedStateRegistryController
import androidx.savedstate.SavedStateRegistryOwner

/**
 * Attaches, restores and saves the state of a [SavedStateRegistryOwner] through its [SavedStateRegistry].
 */
internal class SavedStateRestorer private constructor(private val owner: SavedStateRegistryOwner) {

    /**
     * The library's controller of the owner's [SavedStateRegistry], which holds the saved state.
     */
    val savedStateRegistryController: SavedStateRegistryController = SavedStateRegistryController.create(owner)

    private var isRestored = false

    /**
     * Sets up the owner's SavedState framework.
     */
    fun performAttach() {
        val lifecycle = owner.lifecycle
        // Throws IllegalStateException unless the lifecycle is still INITIALIZED, so attaching
        // must happen before the owner moves on.
        check(lifecycle.currentState == Lifecycle.State.INITIALIZED) { "Restarter must be created only during owner's initialization stage" }
        savedStateRegistryController.performAttach()
        // Records that attachment is done so performRestore does not attach again.
        isRestored = true
    }

    /**
     * Restores the previously saved state using the [SavedStateRegistry].
     *
     * @param savedState The previously saved state Bundle.
     */
    fun performRestore(savedState: Bundle?) {
        // Attaches lazily; this attach still requires the INITIALIZED state, so a late first
        // restore throws there.
        if (!isRestored) {
            performAttach()
        }
        val lifecycle = owner.lifecycle
        // Restore is allowed only before STARTED; at STARTED or later this throws
        // IllegalStateException.
        check(!lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) { "performRestore cannot be called when owner is ${lifecycle.currentState}" }
        savedStateRegistryController.performRestore(savedState)
    }

    /**
     * Saves the current state of the owner using the [SavedStateRegistry].
     *
     * @param outBundle The Bundle to save the state to.
     */
    fun performSave(outBundle: Bundle) {
        savedStateRegistryController.performSave(outBundle)
    }

    companion object Factory {
        /**
         * Creates a new instance of [SavedStateRestorer] for the provided [owner].
         *
         * @param owner The [SavedStateRegistryOwner] whose state should be restored.
         * @return A new [SavedStateRestorer] instance.
         */
        @JvmStatic
        fun create(owner: SavedStateRegistryOwner): SavedStateRestorer = SavedStateRestorer(owner)
    }
}
