/*
 * Turns typed event parameters into a plain string-keyed map by renaming keys through a lookup map
 * and unwrapping each value to its raw form.
 */
package deeplink

import util.MapUtils

@Suppress("UNCHECKED_CAST")
internal fun filterNonNull(params: Map<*, *>): Map<ParamKey, String> {
    // Entries with a null key or value are dropped; the remaining casts expect ParamKey keys and
    // String values and throw otherwise.
    return params.filter { it.key != null && it.value != null }
        .mapKeys { it.key!! as ParamKey }
        .mapValues { it.value!! as String }
}

fun <V> Map<ParamKey, V>.renameKeys(map: Map<ParamKey, String>): Map<String, V> {
    // A key missing from the map falls back to its name; if two keys end up with the same string,
    // the later entry wins.
    return entries.associate { (key, value) ->
        map.getOrElse(key) { key.name } to value
    }
}

private fun ParamValue.unwrapValue(map: Map<ParamKey, String>): Any {
    return when (val value = this) {
        is StringParam -> value.value
    }
}

internal fun TypedParams.flattenParams(map: Map<ParamKey, String>): Map<String, Any> {
    return MapUtils.copy(params).renameKeys(map).mapValues { (_, value) ->
        value.unwrapValue(map)
    }
}
