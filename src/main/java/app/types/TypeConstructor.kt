package app.types

/**
 * What a [SimpleType] is made from.
 */
interface TypeConstructor
