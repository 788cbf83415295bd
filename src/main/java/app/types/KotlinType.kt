package app.types

/**
 * A type as the resolver sees it.
 */
interface KotlinType
