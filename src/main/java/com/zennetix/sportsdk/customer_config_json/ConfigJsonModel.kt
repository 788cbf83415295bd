/*
 * Customer configuration model that pairs each "{{...}}" placeholder token with the value read
 * from its nested links, URLs and values objects.
 */
package com.zennetix.sportsdk.customer_config_json

import androidx.annotation.Keep

@Keep
data class ConfigJsonModel(
    val externalLinks: ExternalLinks,
    val operationalLanguages: List<String>?
) {

    /**
     * Rebuilt on every read, and a null value still keeps its pair.
     */
    val getKeyValueList: List<Pair<String, String?>>
        get() {
            return listOf(
                Pair("{{baseUrl}}", externalLinks.values.baseUrl),
                Pair("{{casinoLink}}", externalLinks.casinoLink),
                Pair("{{parameters}}", externalLinks.values.parameters),
                Pair("{{forgotDetails}}", externalLinks.urls.forgotDetails),
                Pair("{{registration}}", externalLinks.urls.registration)
            )
        }

    /**
     * Languages stay a list, so they get a separate pair.
     */
    val getLangList: Pair<String, List<String>?>
        get() {
            return Pair("{{lang}}", operationalLanguages)
        }
}
