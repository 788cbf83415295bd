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
    private val descriptor = classDescriptor
    override val type: SimpleType
        get() = descriptor.defaultType

    /**
     * Equality and hash use only the descriptor, so instances with different roots compare equal.
     */
    override fun equals(other: Any?) = descriptor == (other as? ClassDescriptorType)?.classDescriptor

    override fun hashCode() = descriptor.hashCode()

    override fun toString() = "Class{${type}}"
}
