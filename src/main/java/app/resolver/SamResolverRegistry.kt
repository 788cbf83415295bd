/*
 * Keeps the passed resolvers and one StorageCache created by storageManager when the object is
 * constructed.
 */
package app.resolver

import storage.StorageCache
import storage.StorageManager

class SamResolverRegistry(
    storageManager: StorageManager,
    samWithReceiverResolvers: Iterable<*>,
) : SamResolverSource {

    private val resolvers = samWithReceiverResolvers

    private val cache: StorageCache = storageManager.createCache()

}
