/*
 * Holds Gson-mapped TaldeNixConfig settings; launchesUntilPrompt alone has a non-zero default,
 * falling back to 5.
 */
package app.config3

import com.google.gson.annotations.SerializedName

data class TaldeNixConfig(
    @SerializedName("enabled") val enabled: Boolean = false,
    @SerializedName("environmentPath") val environmentPath: String = "",
    @SerializedName("launchesUntilPrompt") val launchesUntilPrompt: Int = 5,
)
