/*
 * Holds the protobuf extension registry and the extension descriptors a metadata reader needs to
 * pull annotations and compile-time constants out of serialized declarations, one extension per
 * kind of declaration. A subclass supplies every value through the constructor. The field,
 * delegate, extension and lambda entries are nullable, so code that reads them must handle their
 * absence.
 */
package protocol

import kotlin.reflect.jvm.internal.impl.protobuf.ExtensionRegistryLite
import kotlin.reflect.jvm.internal.impl.protobuf.GeneratedMessageLite.GeneratedExtension

abstract class MetadataProtocol(
    val extensionRegistry: ExtensionRegistryLite,
    val packageFqName: GeneratedExtension<*, *>,
    val constructorAnnotation: GeneratedExtension<*, *>,
    val classAnnotation: GeneratedExtension<*, *>,
    val functionAnnotation: GeneratedExtension<*, *>,
    val fieldAnnotation: GeneratedExtension<*, *>?,
    val propertyAnnotation: GeneratedExtension<*, *>,
    val propertyGetterAnnotation: GeneratedExtension<*, *>,
    val propertySetterAnnotation: GeneratedExtension<*, *>,
    val delegateAnnotation: GeneratedExtension<*, *>?,
    val extensionAnnotation: GeneratedExtension<*, *>?,
    val lambdaAnnotation: GeneratedExtension<*, *>?,
    val enumEntryAnnotation: GeneratedExtension<*, *>,
    val compileTimeValue: GeneratedExtension<*, *>,
    val parameterAnnotation: GeneratedExtension<*, *>,
    val typeAnnotation: GeneratedExtension<*, *>,
    val typeParameterAnnotation: GeneratedExtension<*, *>
)
