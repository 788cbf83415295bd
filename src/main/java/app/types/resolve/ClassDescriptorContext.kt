/*
 * Combines a receiver type and optional root with a class descriptor and an optional
 * TypeSubstitution exposed as info. The descriptor is used only in toString.
 */
package app.types.resolve

import app.descriptors.ClassDescriptor
import app.types.KotlinType
import app.types.substitution.TypeSubstitution

class ClassDescriptorContext(
    private val classDescriptor: ClassDescriptor,
    receiverType : KotlinType,
    override val info : TypeSubstitution?,
    root: TypeRoot?)
    : TypeContextBase(receiverType,root), ContextInfo {
    override fun toString(): String = "$type: Ctx { $classDescriptor }"
}
