/*
 * Wraps a Gson-parsed message as its type string plus an optional DataMessage payload.
 */
package com.zennetix.sportsdk.utils

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class MessageFromApi(@SerializedName("type") val typeOfData: String?,@SerializedName("data") val dataMessage: DataMessage?)
