/*
 * Checks isObjectMethod on function descriptors built by fn. A member counts only when its owner
 * is an interface and its name and parameter types match equals(Object) or hashCode(). Each false
 * case breaks exactly one of these: an extra parameter, a String parameter, a name whose Object
 * method takes no argument, and a class owner.
 */
package app.descriptors

import app.types.KotlinType
import app.types.SimpleType
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ObjectMethodsTest {
    private val objectType = SimpleType(ClassTypeConstructor(Name("java.lang.Object")))
    private val stringType = SimpleType(ClassTypeConstructor(Name("java.lang.String")))
    private val iface = ClassDescriptor(stringType, isInterface = true)

    private fun fn(name: String, vararg params: KotlinType, owner: ClassDescriptor = iface) =
        FunctionDescriptor(Name(name), params.map { ValueParameterDescriptor(it) }, owner)

    @Test
    fun onlyInterfaceMembersWithTheObjectSignatureMatch() {
        assertTrue(fn("equals", objectType).isObjectMethod())
        assertTrue(fn("hashCode").isObjectMethod())
        assertFalse(fn("equals", objectType, objectType).isObjectMethod())
        assertFalse(fn("equals", stringType).isObjectMethod())
        assertFalse(fn("toString", objectType).isObjectMethod())
        assertFalse(fn("equals", objectType, owner = ClassDescriptor(stringType, isInterface = false)).isObjectMethod())
    }
}
