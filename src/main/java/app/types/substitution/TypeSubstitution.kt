package app.types.substitution

/**
 * The type information a context carries.
 */
interface TypeSubstitution
