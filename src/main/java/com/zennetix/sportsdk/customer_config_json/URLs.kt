/*
 * Registration and forgot-details links; both are nullable and can be reassigned.
 */
package com.zennetix.sportsdk.customer_config_json

import androidx.annotation.Keep

@Keep
data class URLs(
    var registration: String?,
    var forgotDetails: String?
)
