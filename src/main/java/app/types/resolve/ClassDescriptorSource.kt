/*
 * Exposes one ClassDescriptor through a read-only property.
 */
package app.types.resolve

import app.descriptors.ClassDescriptor

interface ClassDescriptorSource {
    val classDescriptor: ClassDescriptor
}
