package storage

import java.util.concurrent.ConcurrentHashMap

/**
 * A thread-safe cache of computed values.
 */
class StorageCache : ConcurrentHashMap<Any, Any>()
