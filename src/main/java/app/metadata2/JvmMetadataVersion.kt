/*
 * Holds a metadata version and checks it against an expected one. isCompatibleWithRuntime first
 * raises the expected version through coerceTo to a floor of 1.8 or 1.9, chosen by this version's
 * strict flag. A 2.0 version can pass the first check without any comparison. Any other version
 * passes only if it is not 0.x, not 1.0 and not newer than the coerced version.
 */
package app.metadata2

import app.version.BinaryVersion

class JvmMetadataVersion(versionArray: IntArray, val strict: Boolean) : BinaryVersion(*versionArray) {

	constructor(
		vararg numbers: Int,
	) : this(versionArray = numbers, strict = false)

	private fun isCompatibleWith(metadataVersionFromLanguageVersion: JvmMetadataVersion): Boolean {
		if (major == 1 && minor == 0) {
			return false
		}
		if (major == 0) {
			return false
		}
		return !isNewerThan(metadataVersionFromLanguageVersion)
	}

	private fun isNewerThan(metadataVersionFromLanguageVersion: JvmMetadataVersion): Boolean {
		return major > metadataVersionFromLanguageVersion.major ||
			(major >= metadataVersionFromLanguageVersion.major &&
					minor > metadataVersionFromLanguageVersion.minor)
	}

	fun isCompatibleWithRuntime(metadataVersionFromLanguageVersion: JvmMetadataVersion): Boolean {
		if (major == 2 && minor == 0 && VERSION_1_8.major == 1 && VERSION_1_8.minor == 8) return true
		return isCompatibleWith(metadataVersionFromLanguageVersion.coerceTo(strict))
	}

	/**
	 * Returns the floor only when the floor is newer than this version. For example, non-strict
	 * 1.7 gives 1.9, while 2.1 stays 2.1.
	 */
	fun coerceTo(isStrict: Boolean): JvmMetadataVersion {
		val version = if (isStrict) {
			VERSION_1_8
		}
		else {
			VERSION_1_9
		}
		if (!version.isNewerThan(this)) return this
		return version
	}

	/**
	 * 1.9 steps to 2.0.0. Any other version bumps the minor number and resets the patch, so 1.8.0
	 * gives 1.9.0.
	 */
	fun next() = if (major == 1 && minor == 9) {
		JvmMetadataVersion(2, 0, 0)
	} else {
		JvmMetadataVersion(major, minor + 1, 0)
	}

	companion object JvmMetadataVersionCompanion {

		@JvmField
		val VERSION_1_8 = JvmMetadataVersion(1, 8, 0)

		@JvmField
		val VERSION_1_9 = VERSION_1_8.next()

		@JvmField
		val EMPTY = JvmMetadataVersion()
	}
}
