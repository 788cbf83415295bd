/*
 * Exposes a TypeSubstitution through a read-only property that may be null.
 */
package app.types.resolve

import app.types.substitution.TypeSubstitution

interface ContextInfo {
    val info: TypeSubstitution?
}
