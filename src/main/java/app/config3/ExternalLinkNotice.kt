/*
 * Holds a Gson-mapped external link notice: an on/off flag, target url, title, message, two button
 * labels and a display interval, each defaulting when absent.
 */
package app.config3

import com.google.gson.annotations.SerializedName

class ExternalLinkNotice(
    @SerializedName("enabled") val enabled: Boolean = false,
    @SerializedName("url") val url: String = "",
    @SerializedName("title") val title: String = "",
    @SerializedName("message") val message: String = "",
    @SerializedName("closeButtonTitle") val closeButtonTitle: String = "",
    @SerializedName("openButtonTitle") val openButtonTitle: String = "",
    @SerializedName("showInfoInterval") val showInfoInterval: Int = 0
)
