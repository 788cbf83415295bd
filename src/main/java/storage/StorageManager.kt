/*
 * Each createCache call returns a new, empty StorageCache; subclasses may override it.
 */
package storage

/**
 * Makes the caches of the resolvers.
 */
open class StorageManager {
    open fun createCache(): StorageCache = StorageCache()
}
