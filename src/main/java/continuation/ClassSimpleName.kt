package continuation

/**
 * The simple name of [any]'s class, for debug strings.
 */
internal fun classSimpleName(any: Any): String = any::class.java.simpleName
