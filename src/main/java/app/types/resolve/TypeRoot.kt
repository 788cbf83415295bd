/*
 * Declares one read-only type property, which TypeContextBase implements.
 */
package app.types.resolve

import app.types.KotlinType

/**
 * Anything that stands for a receiver of [type].
 */
interface TypeRoot {
    val type: KotlinType
}
