package app.metadata

import java.io.DataInputStream
import java.io.InputStream
import app.version.BinaryVersion

/**
 * Version of the serialized metadata, stored as a count followed by that many integers.
 */
class MetadataVersion(vararg numbers: Int) : BinaryVersion(*numbers) {
    fun isCompatible(): Boolean = isCompatibleWith(current)

    companion object {
        fun read(stream: InputStream): MetadataVersion {
            val data = DataInputStream(stream)
            // A big-endian count, then that many ints. A count of 3 followed by 1, 0, 7 gives
            // 1.0.7, and a count of zero or less gives an empty version.
            val array = (1..data.readInt()).map { data.readInt() }.toIntArray()
            return MetadataVersion(*array)
        }

        @JvmField
        val current = MetadataVersion(1, 0, 7)

        @JvmField
        val empty = MetadataVersion()
    }
}
