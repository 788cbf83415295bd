/*
 * Models a JVM field or method by name and descriptor; asString, which toString also returns,
 * gives name:desc for fields and name followed by desc for methods.
 */
package app.metadata2

sealed class JvmMemberSignature {
	abstract val name: String
	abstract val desc: String

	abstract fun asString(): String

	final override fun toString(): String = asString()

	data class Field(
		override val name: String,
		override val desc: String,
	) : JvmMemberSignature() {
		override fun asString(): String = "$name:$desc"
	}

	data class Method(
		override val name: String,
		override val desc: String
	) : JvmMemberSignature() {
		override fun asString(): String = "${name}${desc}"
	}
}
