/*
 * Single-method contract; how names are compared is left to each implementation.
 */
package typesystem

import app.types.KotlinType

/**
 * Tells whether a type carries the annotation of the given fully qualified name.
 */
interface AnnotationChecker {
    fun hasAnnotation(type: KotlinType, name: String): Boolean
}
