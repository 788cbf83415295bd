/*
 * Pins two helpers: combineNullability, which merges an EnhancedTypeInfo with its supertypes'
 * infos under three boolean flags, and hasEnhancedNullability on an AnnotationChecker. Qualifiers
 * on which both sides agree must survive, and conflicting ones must come back null.
 */
package util.nullability

import app.types.KotlinType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import typesystem.AnnotationChecker

class NullabilityUtilsTest {
    private fun info(n: NullabilityQualifier?, m: MutabilityQualifier? = null, missing: Boolean = false) =
        EnhancedTypeInfo(n, m, isNullabilityMissing = missing)

    @Test
    fun overrideTakesAgreedQualifiersAndDropsConflicts() {
        // Own nullability is null, so the supertype's NOT_NULL is taken; the supertype is not
        // flagged missing, and neither is the result.
        val covariant = info(null).combineNullability(listOf(info(NullabilityQualifier.NOT_NULL)), true, false, false)
        assertEquals(NullabilityQualifier.NOT_NULL, covariant.nullability)
        assertFalse(covariant.isNullabilityMissing)
        // Only a non-explicit supertype gives the nullability: it is flagged as overridden.
        val fallback = info(null).combineNullability(listOf(info(NullabilityQualifier.NULLABLE, missing = true)), true, false, false)
        assertTrue(fallback.nullability == NullabilityQualifier.NULLABLE && fallback.isNullabilityMissing)
        // With the second flag true, even an explicit NULLABLE supertype leaves the result without
        // nullability.
        assertNull(info(null).combineNullability(listOf(info(NullabilityQualifier.NULLABLE)), true, true, false).nullability)

        val mutable = MutabilityQualifier.MUTABLE
        assertEquals(mutable, info(null, mutable).combineNullability(listOf(info(null, mutable)), false, false, false).mutability)
        // MUTABLE against READ_ONLY conflicts, so neither side wins and the mutability is null.
        assertNull(info(null, mutable).combineNullability(listOf(info(null, MutabilityQualifier.READ_ONLY)), false, false, false).mutability)
        assertNull(info(NullabilityQualifier.NULLABLE).combineNullability(listOf(info(NullabilityQualifier.NOT_NULL)), false, false, false).nullability)
    }

    @Test
    fun enhancedNullabilityIsTheCompilerAnnotation() {
        val checker = object : AnnotationChecker {
            override fun hasAnnotation(type: KotlinType, name: String) = name == "kotlin.jvm.internal.EnhancedNullability"
        }
        // The fake answers yes only for that one annotation name, on a type that carries nothing
        // else.
        assertTrue(checker.hasEnhancedNullability(object : KotlinType {}))
    }
}
