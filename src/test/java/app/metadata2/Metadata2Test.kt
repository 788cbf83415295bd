/*
 * Checks JvmMetadataVersion compatibility and ordering, how ProtoNameResolver expands a type
 * table, and the string forms of JvmMemberSignature.
 */
package app.metadata2

import app.metadata.MetadataProto.TypeTable
import app.metadata.MetadataProto.TypeTable.TypeRecord
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class Metadata2Test {
    @Test
    fun compatibilityFollowsTheLanguageVersionFloor() {
        val v18 = JvmMetadataVersion.VERSION_1_8
        // A newer 1.x version is compatible with a 1.8 runtime, but not when the version is
        // strict, and 1.0.0 falls below the floor.
        assertTrue(JvmMetadataVersion(1, 9, 0).isCompatibleWithRuntime(v18))
        assertTrue(JvmMetadataVersion(2, 0, 0).isCompatibleWithRuntime(JvmMetadataVersion(2, 0, 0)))
        assertFalse(JvmMetadataVersion(intArrayOf(1, 9, 0), strict = true).isCompatibleWithRuntime(v18))
        assertFalse(JvmMetadataVersion(1, 0, 0).isCompatibleWithRuntime(v18))
        // next() after 1.9 moves on to 2.0.
        assertEquals(listOf(2, 0), JvmMetadataVersion.VERSION_1_9.next().let { listOf(it.major, it.minor) })
    }

    @Test
    fun nameResolverExpandsRecordsByCountAndCollapsesClassIds() {
        val one = TypeRecord(1); val two = TypeRecord(2)
        // The ids 4, 4, 7 collapse to the set {4, 7}. Each record is repeated as many times as its
        // number, so two, TypeRecord(0), one expand to two, two, one.
        val resolver = ProtoNameResolver(TypeTable(listOf(4, 4, 7), listOf(two, TypeRecord(0), one)), arrayOf("a"))
        assertEquals(setOf(4, 7), resolver.classIds)
        assertEquals(listOf(two, two, one), resolver.records)
        // A method prints as its name followed by its descriptor, and a field as name, colon,
        // descriptor.
        assertEquals("foo(I)V", JvmMemberSignature.Method("foo", "(I)V").toString())
        assertEquals("count:I", JvmMemberSignature.Field("count", "I").toString())
    }
}
