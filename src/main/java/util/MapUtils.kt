/*
 * LinkedHashMap keeps the source's iteration order; the copy is shallow, so keys and values are
 * shared.
 */
package util

object MapUtils {
    /** A copy of the map, so later changes to the source do not show through. */
    fun <K, V> copy(map: Map<K, V>): Map<K, V> = LinkedHashMap(map)
}
