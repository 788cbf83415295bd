/*
 * Biometric result with a success flag, nullable error code and empty default message.
 */
package com.zennetix.sportsdk.login

import androidx.annotation.Keep

@Keep
data class BiometricResponse(
    val success: Boolean,
    val errorCode: Int?,
    val errorMessage: String = ""
)
