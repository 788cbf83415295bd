package app.resolver

/**
 * Resolves SAM conversions.
 */
interface SamResolverSource
