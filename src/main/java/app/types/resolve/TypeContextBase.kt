/*
 * Stores a receiver type, final for subclasses, and a root that falls back to this, so it is never
 * null.
 */
package app.types.resolve

import app.types.KotlinType

/**
 * A receiver of [type]; a null root makes this instance its own root.
 */
abstract class TypeContextBase(final override val type: KotlinType, root: TypeRoot?) : TypeRoot {
    val root: TypeRoot = root ?: this
}
