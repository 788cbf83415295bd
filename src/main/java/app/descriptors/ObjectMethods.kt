package app.descriptors

import app.types.SimpleType

/**
 * True when there is exactly one parameter and its type is exactly java.lang.Object; false for no
 * parameters or more than one.
 */
private fun hasObjectParameter(member: FunctionDescriptor): Boolean {
    val param = member.valueParameters.singleOrNull()
    return param?.type?.let {
        it is SimpleType &&
        it.constructor.let {
            it is ClassTypeConstructor &&
            it.fqName?.asString() == "java.lang.Object"
        }
    } ?: false
}

private fun isObjectMethodSignature(func: FunctionDescriptor): Boolean {
    val name = func.name.asString()
    return when (name) {
        "equals" -> hasObjectParameter(func)
        "hashCode", "toString" -> func.valueParameters.isEmpty()
        else -> false
    }
}

/**
 * True only for interface members that match equals(Object), hashCode() or toString() by name and
 * parameter list.
 */
fun CallableMemberDescriptor.isObjectMethod(): Boolean {
    return containingClass.isInterface && this is FunctionDescriptor && isObjectMethodSignature(this)
}
