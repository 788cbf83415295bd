package app.types

/**
 * A type built from one [TypeConstructor] (a class, for example), with no flexible bounds.
 */
open class SimpleType(val constructor: TypeConstructor) : KotlinType
