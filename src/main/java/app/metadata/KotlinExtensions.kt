package app.metadata

import app.registry.ExtensionRegistry
import kotlin.reflect.jvm.internal.impl.metadata.builtins.BuiltInsProtoBuf

/**
 * Registers the extensions that the built-ins metadata uses (annotations, constant values ...).
 */
fun registerAllKotlinExtensions(registry: ExtensionRegistry) = BuiltInsProtoBuf.registerAllExtensions(registry)
