/*
 * Merges two JSONObjects into a fresh one by recursion, without changing either input.
 */
package com.zennetix.sportsdk.repository.json

import org.json.JSONObject

/**
 * Deep merge of two JSON objects into a new one: a key in the override wins, except that two
 * objects under the same key are merged key by key. Arrays and plain values are replaced whole.
 */
class JsonMerger {
    fun merge(base: JSONObject, override: JSONObject): JSONObject {
        // Copying through toString keeps base unchanged even though result is written to.
        val result = JSONObject(base.toString())
        for (key in override.keys()) {
            val baseValue = result.opt(key)
            val overrideValue = override.get(key)
            // Example: base {a:{x:1,y:2},b:[1]} with override {a:{y:3},b:[2]} gives
            // {a:{x:1,y:3},b:[2]}.
            result.put(
                key,
                if (baseValue is JSONObject && overrideValue is JSONObject) merge(baseValue, overrideValue)
                else overrideValue
            )
        }
        return result
    }
}
