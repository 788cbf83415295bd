/*
 * Holds the first two parts of an integer version and decides whether another version can be read
 * by ours.
 */
package app.version

/**
 * A version made of integers, such as 1.0.7; a missing part reads as -1.
 */
abstract class BinaryVersion(vararg numbers: Int) {
    /**
     * Example: 1.2 against our 1.3 is compatible, 1.4 is not, and 0.4 against our 0.5 is not.
     */
    val major: Int = numbers.getOrNull(0) ?: -1
    val minor: Int = numbers.getOrNull(1) ?: -1

    /**
     * A 0.x version is compatible only with the same 0.x; any other needs the same major and a minor no
     * newer than [ourVersion]'s.
     */
    protected fun isCompatibleWith(ourVersion: BinaryVersion): Boolean =
        if (major == 0) ourVersion.major == 0 && minor == ourVersion.minor
        else major == ourVersion.major && minor <= ourVersion.minor
}
