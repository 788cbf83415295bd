package util.nullability

import annotations.JvmAnnotations
import app.types.KotlinType
import typesystem.AnnotationChecker

// Merges the qualifiers of this type with the ones inherited from [superQualifiers].
fun EnhancedTypeInfo.combineNullability(
    superQualifiers: Collection<EnhancedTypeInfo>,
    isCovariant: Boolean,
    isHeadOnly: Boolean,
    isForced: Boolean
): EnhancedTypeInfo {
    // Only qualifiers not flagged as missing count as explicit, and the set collapses duplicates.
    val superExplicitNullability = superQualifiers
        .mapNotNull { nullabilityIfExplicit(it) }
        .toSet()
    val explicitNullabilityInfo = selectNullability(
        superExplicitNullability,
        nullabilityIfExplicit(this),
        isCovariant
    )
    // The fallback uses all supertype nullabilities, including ones flagged missing, but only when
    // the explicit pass picks nothing.
    val superNullabilityInfo = explicitNullabilityInfo
        ?: selectNullability(
            superQualifiers.mapNotNull { it.nullability }.toSet(),
            nullability,
            isCovariant
        )
    val superMutabilityInfo = pickQualifier(
        superQualifiers.mapNotNull { it.mutability }.toSet(),
        MutabilityQualifier.MUTABLE,
        MutabilityQualifier.READ_ONLY,
        mutability,
        isCovariant
    )
    // A forced result, or a head-only NULLABLE result, is dropped to null.
    val covariantlyOverridden =
        superNullabilityInfo?.takeIf { !isForced && (!isHeadOnly || it != NullabilityQualifier.NULLABLE) }
    // A non-null explicit pick makes this true, so an override is only reported when the fallback
    // supplied the value.
    val explicitlyNotOverridden = explicitNullabilityInfo == superNullabilityInfo
    // This needs a NOT_NULL result plus a marked-not-null flag on this type or on any supertype.
    val isNotNullNothing = (covariantlyOverridden == NullabilityQualifier.NOT_NULL)
            && (isMarkedNotNull || superQualifiers.any { it.isMarkedNotNull })
    val nullabilityIsOverridden = (covariantlyOverridden != null) && !explicitlyNotOverridden
    return EnhancedTypeInfo(
        covariantlyOverridden,
        superMutabilityInfo,
        isNotNullNothing,
        nullabilityIsOverridden
    )
}

fun AnnotationChecker.hasEnhancedNullability(
    type: KotlinType
): Boolean = hasAnnotation(type, JvmAnnotations.ENHANCED_NULLABILITY_ANNOTATION)

private fun nullabilityIfExplicit(typeInfo: EnhancedTypeInfo): NullabilityQualifier? =
    if (typeInfo.isNullabilityMissing) null else typeInfo.nullability

private fun selectNullability(
    superTypeQualifiers: Set<NullabilityQualifier>,
    thisTypeQualifier: NullabilityQualifier?,
    isCovariant: Boolean
): NullabilityQualifier? =
    if (thisTypeQualifier == NullabilityQualifier.FORCE_FLEXIBILITY) NullabilityQualifier.FORCE_FLEXIBILITY else
        pickQualifier(
            superTypeQualifiers,
            NullabilityQualifier.NOT_NULL,
            NullabilityQualifier.NULLABLE,
            thisTypeQualifier,
            isCovariant
        )

// Covariant case: takes `prefer` or else `other` from the supertypes unless this type's own
// qualifier is set; an inherited `prefer` together with `other` on this type gives `null`.
// Otherwise: the one qualifier that this type and all supertypes agree on, if any.
@Suppress("IfThenToElvis")
private fun <T : Any> pickQualifier(
    fromSupertypes: Set<T>,
    prefer: T,
    other: T,
    thisQualifier: T?,
    isCovariant: Boolean
): T? {
    if (isCovariant) {
        val inherited = if (prefer in fromSupertypes)
            prefer
        else if (other in fromSupertypes)
            other
        else null
        // This is the covariant conflict case. Supertypes {NOT_NULL} with this type NULLABLE gives
        // null, and with this type unset it gives NOT_NULL.
        return if (inherited == prefer && thisQualifier == other)
            null
        else
            if (thisQualifier == null) inherited else thisQualifier
    } else {
        // Example: supertypes {READ_ONLY} with own MUTABLE gives {READ_ONLY, MUTABLE}, a conflict,
        // so null; supertypes {MUTABLE} with own MUTABLE or unset gives MUTABLE.
        val filteredInheritance = if (thisQualifier == null) fromSupertypes else (fromSupertypes + thisQualifier).toSet()
        return filteredInheritance.singleOrNull()
    }
}
