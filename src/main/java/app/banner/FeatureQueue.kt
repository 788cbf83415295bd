package app.banner

import java.util.Comparator
import java.util.PriorityQueue

class FeatureQueue : PriorityQueue<Feature>(
    11, // Initial capacity of the queue: Default capacity.
    PRIORITY_ORDER
) {
    companion object {
        /**
         * Ordered by ascending priority, so poll returns the smallest priority value. Features
         * with equal priority come out in no defined order.
         */
        private val PRIORITY_ORDER = Comparator<Feature> { o1, o2 ->
            Integer.compare(o1.priority, o2.priority)
        }
    }

    /**
     * Adds an element to the queue.
     *
     * @param item The element to add to the queue.
     */
    fun enqueue(item: Feature) {
        add(item)
    }

    override fun contains(feature: Feature): Boolean = super.contains(feature)

    /**
     * Returns this same instance, not a copy.
     */
    fun asQueue(): PriorityQueue<Feature> = this

    override val size: Int
        get() = super.size

    override fun remove(feature: Feature): Boolean {
        return super.remove(feature)
    }

    fun removeIfPresent(feature: Feature) {
        if (feature in this) {
            remove(feature)
        }
    }
}
