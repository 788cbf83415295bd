/*
 * Base for mutable entry sets whose membership test goes through containsEntry.
 */
package app.util

abstract class MapEntrySet<E : Map.Entry<K, V>, K, V> : kotlin.collections.AbstractMutableSet<E>() {
    final override fun contains(element: E): Boolean = containsEntry(element)

    abstract fun containsEntry(element: Map.Entry<K, V>): Boolean
}
