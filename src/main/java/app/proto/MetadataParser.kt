package app.proto

/**
 * The serialized metadata of one package fragment, parsed by kotlin-reflect's protobuf classes.
 */
typealias MetadataParser = kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf.PackageFragment
