/*
 * Base URL and parameters strings, either of which may be null.
 */
package com.zennetix.sportsdk.customer_config_json

import androidx.annotation.Keep

@Keep
data class Values(
    val baseUrl: String?, val parameters: String?
)
