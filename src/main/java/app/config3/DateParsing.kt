/*
 * Turns a string into a Date, reading it by default as a UTC timestamp in the
 * yyyy-MM-dd'T'HH:mm:ss'Z' pattern, where the Z is literal text.
 */
package app.config3

import android.util.Log

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

@Suppress("SameParameterValue")
internal fun String.parseDate(
    dateFormat: String = "yyyy-MM-dd'T'HH:mm:ss'Z'",
    timeZone: TimeZone = TimeZone.getTimeZone("UTC")
): Date {
    val simpleDateFormat = SimpleDateFormat(dateFormat, Locale.getDefault()).apply {
        this.timeZone = timeZone
    }

    return try {
        simpleDateFormat.parse(this)!!
    } catch (e: ParseException) {
        Log.e("String.toLocalDate", "Error creating date: ${e.localizedMessage}")
        // Bad input is logged and yields the epoch.
        Date(0)
    }
}
