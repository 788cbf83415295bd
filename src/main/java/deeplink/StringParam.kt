/*
 * Wraps a string parameter; equality and hash depend only on the string, and it prints as the bare
 * string.
 */
package deeplink

class StringParam(val value: String) : ParamValue() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is StringParam) return false

        if (value != other.value) return false

        return true
    }

    override fun hashCode(): Int {
        return value.hashCode()
    }

    override fun toString(): String {
        return value
    }
}
