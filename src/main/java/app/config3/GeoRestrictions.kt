/*
 * Holds Gson-mapped geo restriction settings; the key "mockLocation" fills mockLocationChecker,
 * and allowedCountries defaults to empty.
 */
package app.config3

import com.google.gson.annotations.SerializedName

data class GeoRestrictions(
    @SerializedName("enabled") val enabled: Boolean = false,
    @SerializedName("mockLocation") val mockLocationChecker: Boolean = false,
    @SerializedName("allowedCountries") val allowedCountries: List<String> = emptyList()
)
