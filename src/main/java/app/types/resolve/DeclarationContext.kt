package app.types.resolve

import app.descriptors.DeclarationDescriptor
import app.types.KotlinType
import app.types.substitution.TypeSubstitution

/**
 * The representation of a context. A context has a [declarationDescriptor], a receiver type
 *  and some type information found in [TypeSubstitution] object contained in [info]
 */
class DeclarationContext(
    val declarationDescriptor: DeclarationDescriptor,
    receiverType : KotlinType,
    override val info : TypeSubstitution?,
    root: TypeRoot?)
    : TypeContextBase(receiverType,root),ContextInfo{
    /**
     * Prints only the descriptor, so contexts that differ in receiver type or info look alike.
     */
    override fun toString() = "Cxt { $declarationDescriptor }"
}
