/*
 * Groups the casino link with the nested URLs and values objects.
 */
package com.zennetix.sportsdk.customer_config_json

import androidx.annotation.Keep

@Keep
data class ExternalLinks(
    val casinoLink: String?,
    val urls: URLs,
    val values: Values
)
