/*
 * Checks the string forms and equality of receiver types and contexts built around one
 * ClassDescriptor whose type prints as B.
 */
package app.types.resolve

import app.descriptors.ClassDescriptor
import app.descriptors.ClassTypeConstructor
import app.descriptors.DeclarationDescriptor
import app.descriptors.Name
import app.types.SimpleType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class ReceiverContextsTest {
    private val type = object : SimpleType(ClassTypeConstructor(Name("a.B"))) { override fun toString() = "B" }
    private val clazz = ClassDescriptor(type, isInterface = false)

    @Test
    fun receiversPrintTheirFormAndCompareByDescriptor() {
        val root = ClassDescriptorType(clazz, null)
        val other = ClassDescriptorType(clazz, root)
        // Equality and hash come from the descriptor alone, so a root and a type whose parent is
        // that root are equal.
        assertEquals(root, other)
        assertEquals(root.hashCode(), other.hashCode())
        assertEquals("Class{B}", other.toString())
        assertSame(type, other.type)

        val decl = object : DeclarationDescriptor { override fun toString() = "fun f" }
        assertEquals("Cxt { fun f }", DeclarationContext(decl, type, null, null).toString())
        // ClassDescriptorContext prints its type, then the descriptor's own toString inside Ctx
        // braces.
        assertEquals("B: Ctx { $clazz }", ClassDescriptorContext(clazz, type, null, root).toString())
    }
}
