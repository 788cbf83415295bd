/*
 * Carries a message payload parsed with Gson, mapping JSON keys such as isOpen and status onto
 * differently named properties.
 */
package com.zennetix.sportsdk.utils

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable, so a key missing from the JSON becomes null. errorCode is Any? so it
 * can hold any JSON type. The last three language fields have no annotation and are matched by
 * their property names.
 */
@Keep
data class DataMessage(@SerializedName("loginState") val loginState: String?,
                       @SerializedName("logoutReason") val logoutReason: String?,
                       @SerializedName("errorCode") val errorCode: Any?,
                       @SerializedName("isOpen") val isViewOpen: Boolean?,
                       @SerializedName("errorMessage") val errorMessage: String?,
                       @SerializedName("status") val initStatus: String?,
                       @SerializedName("sessionToken") val sessionToken: String?,
                       @SerializedName("thirdPartySessionId") val thirdPartySessionId: String?,
                       @SerializedName("mojitoVersion") val mojitoVersion: String?,
                       @SerializedName("userId") val userId: String?,
                       @SerializedName("authToken") val authToken: String?,
                       @SerializedName("url") val url: String?,
                       val language: String?,
                       val selectedLanguage: String?,
                       val defaultLanguage: String?)
