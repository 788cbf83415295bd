/*
 * Either qualifier may be null when nothing was found, and both flags default to false, so a
 * caller sets only what it knows.
 */
package util.nullability

/**
 * The nullability and mutability found for a Java type. [isNullabilityMissing] marks a nullability
 * that is not explicit; [isMarkedNotNull] a type known to be not null.
 */
class EnhancedTypeInfo(
    val nullability: NullabilityQualifier?,
    val mutability: MutabilityQualifier?,
    val isMarkedNotNull: Boolean = false,
    val isNullabilityMissing: Boolean = false
)

enum class NullabilityQualifier { NULLABLE, NOT_NULL, FORCE_FLEXIBILITY }

enum class MutabilityQualifier { READ_ONLY, MUTABLE }
