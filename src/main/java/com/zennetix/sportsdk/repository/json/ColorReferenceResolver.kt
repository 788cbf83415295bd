/*
 * Resolves "$name" color references inside a style-config JSON string and returns the rewritten
 * JSON. The string is parsed into a tree, a name-to-value lookup is built from basicStyles.colors
 * and basicStyles.color_references, and every string value beginning with "$" anywhere in the tree
 * is replaced. The resolved color_references are then copied into colors. A config without a
 * basicStyles object is returned unchanged.
 */
package com.zennetix.sportsdk.repository.json

import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.google.gson.reflect.TypeToken

class ColorReferenceResolver {
    private val gson = Gson()

    fun resolveStyleConfig(json: String): String {
        val fullConfig = JsonParser().parse(json).asJsonObject
        val basicStyles = fullConfig.getAsJsonObject("basicStyles") ?: return json

        // all colors and color references, keyed by name
        val links = HashMap<String, JsonElement>()
        val colorMapType = object : TypeToken<Map<String, JsonPrimitive>>() {}.type
        // Because color_references is added last, its entries override same-named colors. A
        // missing section yields null from Gson and is skipped.
        gson.fromJson<Map<String, JsonPrimitive>>(basicStyles["colors"], colorMapType)?.let { links.putAll(it) }
        gson.fromJson<Map<String, JsonPrimitive>>(basicStyles["color_references"], colorMapType)?.let { links.putAll(it) }

        // replace "$name" references throughout the config
        resolveReferences(fullConfig, links)
        // copy the color references into the colors object
        applyColorReferences(basicStyles)

        return fullConfig.toString()
    }

    /**
     * Runs after resolveReferences, so the copied values are already resolved. Same-named colors
     * are overwritten, and a colors object is created if absent.
     */
    private fun applyColorReferences(basicStyles: JsonObject) {
        if (basicStyles["color_references"] is JsonObject) {
            val colorRefs = basicStyles["color_references"].asJsonObject
            for ((key, value) in colorRefs.entrySet()) {
                val colors = basicStyles.getAsJsonObject("colors") ?: JsonObject().also { basicStyles.add("colors", it) }
                colors.add(key, value)
            }
        }
    }

    /**
     * Only nested objects and primitives are visited. Array elements and JSON nulls are left
     * untouched.
     */
    private fun resolveReferences(node: JsonObject, map: Map<String, JsonElement>) {
        val set = node.entrySet()

        set.forEach { entry ->
            val value = entry.value
            if (value is JsonObject) {
                resolveReferences(value, map)
            } else if (value.isJsonPrimitive) {
                resolveEntry(entry, map)
            }
        }
    }

    private fun resolveEntry(entry: MutableMap.MutableEntry<String, JsonElement>, map: Map<String, JsonElement>) {
        if (entry.value is JsonObject) {
            resolveReferences(entry.value as JsonObject, map)
        } else if (entry.value.isJsonPrimitive) {
            val key = entry.value.asString
            // Non-string primitives such as 12 become "12" and are skipped. "$primary" looks up
            // "primary".
            if (key.startsWith("$")) {
                val colorId = key.substring(1)
                val newValue = map[colorId]
                if (newValue != null) {
                    entry.setValue(newValue)
                    // recursively resolve new entry
                    resolveEntry(entry, map)
                } else {
                    // The unresolved "$name" string stays in the output.
                    Log.d("checkReference", "REFERENCED STYLE IS ABSENT - $colorId")
                }
            }
        }
    }
}
