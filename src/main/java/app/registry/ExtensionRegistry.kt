package app.registry

/**
 * The protobuf extension registry of kotlin-reflect.
 */
typealias ExtensionRegistry = kotlin.reflect.jvm.internal.impl.protobuf.ExtensionRegistryLite
