/*
 * Wraps a ClassDescriptor as a type root whose type is the descriptor's default type.
 */
package app.types.resolve

import app.descriptors.ClassDescriptor
import app.types.SimpleType

open class ClassDescriptorType(
    final override val classDescriptor: ClassDescriptor,
    root: ClassDescriptorType?
) : TypeRoot, ClassDescriptorSource{

    /**
     * A null root makes this instance its own root.
     */
    private val root : ClassDescriptorType = root ?: this
    override val type: SimpleType
        get() = classDescriptor.defaultType

    /**
     * Equality and hashCode use only the descriptor and ignore root, so two wrappers of the same
     * descriptor are equal.
     */
    override fun equals(other: Any?) = classDescriptor == (other as? ClassDescriptorType)?.classDescriptor

    override fun hashCode() = classDescriptor.hashCode()

    override fun toString() = "Class{${type}}"
}
