/*
 * Keeps the annotation name as a const string, so it can be used in annotation arguments and in
 * when branches.
 */
package annotations

/**
 * Names of the annotations the compiler puts on types it enhanced from Java.
 */
object JvmAnnotations {
    const val ENHANCED_NULLABILITY_ANNOTATION = "kotlin.jvm.internal.EnhancedNullability"
}
