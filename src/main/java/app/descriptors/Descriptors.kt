/*
 * Models descriptors minimally: a Name wraps a string, and a ClassDescriptor holds its default
 * type and whether it is an interface. A FunctionDescriptor ties a name and its parameter types to
 * its containing class through CallableMemberDescriptor. ClassTypeConstructor is the
 * TypeConstructor that class types are built from.
 */
package app.descriptors

import app.types.KotlinType
import app.types.SimpleType
import app.types.TypeConstructor

/**
 * A simple or fully qualified name.
 */
class Name(private val name: String) {
    fun asString(): String = name
}

interface DeclarationDescriptor

class ClassDescriptor(val defaultType: SimpleType, val isInterface: Boolean) : DeclarationDescriptor

interface CallableMemberDescriptor : DeclarationDescriptor {
    /**
     * The class a member is declared in, reachable from any callable member.
     */
    val containingClass: ClassDescriptor
}

class ValueParameterDescriptor(val type: KotlinType)

class FunctionDescriptor(
    val name: Name,
    val valueParameters: List<ValueParameterDescriptor>,
    override val containingClass: ClassDescriptor
) : CallableMemberDescriptor

/**
 * The constructor of a class type; [fqName] is null for a local class.
 */
class ClassTypeConstructor(val fqName: Name?) : TypeConstructor
