/*
 * Thin helpers over org.json: a key lookup returning null for absent keys, and a merge extension
 * delegating to JsonMerger.
 */
package com.zennetix.sportsdk.repository.json

import org.json.JSONObject

fun getValue(json: JSONObject, key: String) = getValueOrNull(json, key)

fun JSONObject.mergeJson(overrideJson: JSONObject) = JsonMerger().merge(this, overrideJson)

//region private
private fun getValueOrNull(json: JSONObject, key: String) = if (json.has(key)) json.get(key) else null
//endregion
