/*
 * Checks that FeatureQueue puts the lowest priority value first whatever the enqueue order, and
 * that removing a feature twice leaves the rest in order.
 */
package app.banner

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class FeatureQueueTest {

    private class TestFeature(override val priority: Int) : Feature.BaseFeature() {
        override fun start() {}
        override fun stop() {}
        override fun onEnable() {}
        override fun onDisable() {}
    }

    @Test
    fun lowestPriorityValueIsShownFirstAndRemovalKeepsTheOrder() {
        val low = TestFeature(1); val mid = TestFeature(2); val high = TestFeature(3)
        val queue = FeatureQueue().apply { enqueue(high); enqueue(low); enqueue(mid) }
        assertEquals(low, queue.asQueue().first())
        queue.removeIfPresent(low)
        queue.removeIfPresent(low)
        // generateSequence stops at the first null, so poll must return null once the queue is
        // empty, or the list would never end.
        assertEquals(listOf(mid, high), generateSequence { queue.poll() }.toList())
    }
}
