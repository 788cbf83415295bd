/*
 * Checks SavedStateRestorer through a minimal SavedStateRegistryOwner whose lifecycle is a
 * LifecycleRegistry the test moves by hand. The first test saves a provider's bundle from one
 * owner and restores it into a second. The second test shows the lifecycle-state checks in
 * performAttach and performRestore.
 */
package savedstate

import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.savedstate.SavedStateRegistry
import androidx.savedstate.SavedStateRegistryOwner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SavedStateRestorerTest {
    private class Owner : SavedStateRegistryOwner {
        val registry = LifecycleRegistry(this)
        /**
         * Created in the constructor while the registry is still INITIALIZED, the state that
         * attach and restore need.
         */
        val restorer = SavedStateRestorer.create(this)
        override val lifecycle: Lifecycle get() = registry
        /**
         * The registry comes from the restorer's controller, so the owner only passes it through.
         */
        override val savedStateRegistry: SavedStateRegistry get() = restorer.savedStateRegistryController.savedStateRegistry
    }

    @Test
    fun stateSavedByOneOwnerIsRestoredByTheNext() {
        val first = Owner()
        // The registry is restored, here with no saved state, before a provider is registered on
        // it.
        first.restorer.performRestore(null)
        first.savedStateRegistry.registerSavedStateProvider("k") { Bundle().apply { putString("v", "kept") } }
        val out = Bundle().also { first.restorer.performSave(it) }

        val second = Owner()
        second.restorer.performRestore(out)
        // Restored state is read only after the lifecycle reaches CREATED.
        second.registry.currentState = Lifecycle.State.CREATED
        assertEquals("kept", second.savedStateRegistry.consumeRestoredStateForKey("k")?.getString("v"))
    }

    @Test
    fun attachAndRestoreRefuseTheWrongLifecycleState() {
        val late = Owner().apply { registry.currentState = Lifecycle.State.CREATED }
        // Attaching after the lifecycle has left INITIALIZED throws IllegalStateException.
        assertTrue(runCatching { late.restorer.performAttach() }.exceptionOrNull() is IllegalStateException)
        val started = Owner().apply { restorer.performRestore(null); registry.currentState = Lifecycle.State.STARTED }
        // A second restore once STARTED throws IllegalStateException.
        assertTrue(runCatching { started.restorer.performRestore(null) }.exceptionOrNull() is IllegalStateException)
    }
}
