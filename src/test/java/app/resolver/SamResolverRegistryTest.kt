/*
 * Counts calls to createCache through an overriding StorageManager and checks that two
 * SamResolverRegistry instances sharing one manager each ask for their own cache once.
 */
package app.resolver

import org.junit.Assert.assertEquals
import org.junit.Test
import storage.StorageCache
import storage.StorageManager

class SamResolverRegistryTest {
    @Test
    fun eachRegistryMakesItsOwnCacheOnce() {
        var made = 0
        val manager = object : StorageManager() {
            override fun createCache(): StorageCache = super.createCache().also { made++ }
        }
        SamResolverRegistry(manager, emptyList<Any>()); SamResolverRegistry(manager, emptyList<Any>())
        assertEquals(2, made)
    }
}
