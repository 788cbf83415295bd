/*
 * Pairs an event type with its parameter map. Two instances are equal when both the type and the
 * map contents match, and the hash is built from the same two parts.
 */
package deeplink

class TypedParams(val type: AnalyticsEventType, val params: Map<ParamKey, ParamValue>) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TypedParams) return false

        if (type != other.type) return false
        if (params != other.params) return false

        return true
    }

    override fun hashCode(): Int {
        // Multiplying by 31 keeps type and params as separate parts of the hash instead of letting
        // them simply add.
        return 31 * type.hashCode() + params.hashCode()
    }

    override fun toString(): String {
        return "[{type = $type}, {params = $params}]"
    }
}
