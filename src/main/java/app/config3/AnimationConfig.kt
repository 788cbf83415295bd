/*
 * Holds Gson-mapped splash animation settings: an on/off flag, a fallback Animation, and a list of
 * Animation entries. Each entry carries a source address, a background colour, and start and end
 * dates kept as strings.
 */
package app.config3

import com.google.gson.annotations.SerializedName

data class AnimationConfig(
    @SerializedName("enabled")
    val enabled: Boolean = false,
    @SerializedName("defaultAnimation", alternate = ["default"])
    val defaultAnimation: Animation = Animation(),
    @SerializedName("timedEvents")
    val timedEvents: List<Animation> = listOf()
) {
    companion object

    data class Animation(
        @SerializedName("url", alternate = ["jsonURL"])
        val url: String = "",
        @SerializedName("backgroundColor")
        val backgroundColor: String = "",
        @SerializedName("startDate")
        val startDate: String = "",
        @SerializedName("endDate")
        val endDate: String = ""
    )
}
