/*
 * Holds one map of unknown key and value types in a read-only property.
 */
package util.nullability

class MapHolder(val map: Map<*, *>)
