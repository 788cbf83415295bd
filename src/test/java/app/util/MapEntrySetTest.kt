/*
 * Checks that MapEntrySet.contains passes Map.Entry arguments to containsEntry and answers false
 * for any other element, using a small entry set backed by a map.
 */
package app.util

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class MapEntrySetTest {
    private class Entries(val map: MutableMap<String, Int>) : MapEntrySet<MutableMap.MutableEntry<String, Int>, String, Int>() {
        override val size get() = map.size
        override fun iterator() = map.entries.iterator()
        override fun add(element: MutableMap.MutableEntry<String, Int>) = throw UnsupportedOperationException()
        override fun containsEntry(element: Map.Entry<String, Int>) = map[element.key] == element.value
    }

    @Test
    fun containsAsksContainsEntry() {
        val set = Entries(mutableMapOf("a" to 1))
        assertTrue(set.contains(java.util.AbstractMap.SimpleEntry("a", 1)))
        assertFalse(set.contains(java.util.AbstractMap.SimpleEntry("a", 2)))
        // The cast lets a plain String reach contains; it is not an entry, so the answer is false.
        @Suppress("UNCHECKED_CAST")
        assertFalse((set as Set<Any?>).contains("a"))
    }
}
