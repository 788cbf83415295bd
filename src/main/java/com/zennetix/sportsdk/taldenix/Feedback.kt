/*
 * Holds one feedback entry: its text, user, version string and Firebase timestamp.
 */
package com.zennetix.sportsdk.taldenix

import androidx.annotation.Keep
import com.google.firebase.Timestamp

@Keep
internal data class Feedback(
    val text: String,
    val user: String,
    val date: Timestamp,
    val version: String
)
