/*
 * Checks readMetadata on an input stream. It returns the parsed fragment together with the version
 * it found, or a null fragment when that version is not compatible.
 */
package app.metadata

import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream

class MetadataReaderTest {
    @Test
    fun stdlibBuiltinsAreReadAndAnIncompatibleVersionIsNotParsed() {
        // Reads the builtins resource that the stdlib ships on the test classpath.
        val (fragment, version) = javaClass.classLoader!!.getResourceAsStream("kotlin/kotlin.kotlin_builtins")!!.readMetadata()
        assertTrue(version.isCompatible())
        assertTrue(fragment!!.class_Count > 0)

        // The stream holds the ints 3, 2, 0, 0, written big-endian. The version read from it has
        // major 2, is reported incompatible and leaves the fragment null.
        val bytes = ByteArrayOutputStream().also { out -> DataOutputStream(out).apply { writeInt(3); writeInt(2); writeInt(0); writeInt(0) } }
        val (none, newer) = bytes.toByteArray().inputStream().readMetadata()
        assertNull(none)
        assertTrue(!newer.isCompatible() && newer.major == 2)
        assertNotNull(MetadataVersion.empty)
    }
}
