/*
 * Hex-encodes a SHA-256 digest of a string's UTF-8 bytes.
 */
package app.banner

import java.security.MessageDigest

private fun hexDigest(value: String, algorithm: String): String {
    val digest = MessageDigest.getInstance(algorithm)
    val bytes = digest.digest(value.toByteArray(Charsets.UTF_8))
    // Each byte, negative ones included, becomes two lowercase hex digits.
    return bytes.fold("") { string, byte -> string + "%02x".format(byte) }
}

fun String.sha256(): String {
    return hexDigest(this, "SHA-256")
}
