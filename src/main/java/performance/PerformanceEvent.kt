/*
 * Holds one named metric sent as JSON to the web page.
 */
package performance

import com.google.gson.annotations.SerializedName

/**
 * value is Any so one list can hold text entries and millisecond durations. unit stays null for
 * text entries, and Gson omits null fields by default.
 */
data class PerformanceEvent(
    @SerializedName("name") val name: String,
    @SerializedName("value") val value: Any,
    @SerializedName("unit") val unit: String? = null
)
