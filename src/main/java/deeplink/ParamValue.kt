/*
 * Sealed root of parameter values, so a when over them can be exhaustive.
 */
package deeplink

sealed class ParamValue
