package app.metadata

import app.proto.MetadataParser
import app.registry.ExtensionRegistry
import java.io.InputStream

/**
 * Reads the metadata version from the [InputStream] and, if it is compatible, the serialized metadata.
 * The metadata is null for an incompatible version. The stream is closed afterwards.
 */
fun InputStream.readMetadata(): Pair<MetadataParser?, MetadataVersion> = use { stream ->
    val version = MetadataVersion.read(stream)
    // The version is read first, so parsing starts right after its ints. An incompatible version
    // skips parsing and yields null metadata.
    val parser = if (!version.isCompatible()) null else {
        val registry = ExtensionRegistry.newInstance()
        registerAllKotlinExtensions(registry)
        MetadataParser.parseFrom(stream, registry)
    }
    parser to version
}
