/*
 * Looks up resource ids by name inside the package that owns an anchor resource id, and reads
 * typed values by name with a fallback default. getResourceValue supports String, Drawable and the
 * primitive Int, Float and Boolean classes. A failed lookup is logged and returns the default. The
 * extension function gives Context callers the same lookup.
 */
package app.banner

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.Log
import app.res.StringResources

/**
 * Resolves resource ids and values by resource name.
 */
sealed class ResourceLookup {
    companion object {
        /**
         * Forwards to getResourceIdentifier; defType may be null, in which case only a name that
         * carries its own type can match.
         */
        fun getResourceId(context: Context, resourceName: String?, defPackage: Int, defType: String? = null): Int {
            return getResourceIdentifier(context, resName = resourceName, defPackage = defPackage, defType = defType)
        }
        fun getResourceIdentifier(
            context: Context,
            resName: String?,
            defPackage: Int,
            defType: String?
        ): Int {
            val resources = context.resources
            // defPackage is a resource id, not a package name; its package is where names are
            // searched, and getIdentifier returns 0 when nothing matches.
            val packageName = context.resources.getResourcePackageName(defPackage)
            return resources.getIdentifier(resName, defType, packageName)
        }

        fun getResourceValue(
            context: Context,
            resName: String,
            clazz: Class<*>,
            defaultValue: Any?
        ): Any? {
            // Starts as the default, so any path that sets nothing returns it.
            var value: Any? = defaultValue
            try {
                // For String, a missing name gives id 0, getString throws
                // Resources.NotFoundException, and the catch returns the default after logging.
                when (clazz) {
                    String::class.java -> {
                        val id = getResourceIdentifier(
                            context,
                            resName = resName,
                            defPackage = StringResources.resource_package_anchor,
                            defType = "string"
                        )
                        value = context.resources.getString(id)
                    }
                }
                // Only the primitive classes match here, so Integer::class.java (the boxed class)
                // gives a null type, sets nothing, and returns the default without a log entry.
                val defType = when (clazz) {
                    Drawable::class.java -> "drawable"
                    Int::class.javaPrimitiveType -> "color"
                    Float::class.javaPrimitiveType -> "dimen"
                    Boolean::class.javaPrimitiveType -> "bool"
                    else -> null
                }
                val id = getResourceId(context, resName, StringResources.resource_package_anchor, defType)
                if (clazz == Drawable::class.java) value = context.resources.getDrawable(
                    id
                )
                if (clazz == Int::class.javaPrimitiveType) value =
                    context.resources.getColor(id)
                if (clazz == Float::class.javaPrimitiveType) value =
                    context.resources.getDimension(id)
                if (clazz == Boolean::class.javaPrimitiveType) value =
                    context.resources.getBoolean(id)
                // Reached on success and also for an unsupported class, which returns the default
                // unlogged.
                return value
            } catch (ignore: Exception) {
            }
            Log.e(
                "getResourceValueByName",
                "No resource found for name: $resName. Using defaultValue instead: $defaultValue. May be the key is wrong"
            )
            return value
        }
    }

}

/** The extension form the rate-app screens call. */
fun Context.getResourceValue(resName: String, clazz: Class<*>, defaultValue: Any?): Any? =
    ResourceLookup.getResourceValue(this, resName, clazz, defaultValue)
