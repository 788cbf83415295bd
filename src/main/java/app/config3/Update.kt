/*
 * Decides whether the installed app needs an update by comparing Sdk.instance.version with the
 * configured latest and minimum versions. updateType first requires updates to be enabled and
 * either a valid link or a Google Play migration. It then calls isVersionNewer for each threshold,
 * and the minimum version takes priority.
 */
package app.config3

import app.util.isValidUrl

import android.util.Log

import com.zennetix.sportsdk.Sdk

import com.google.gson.annotations.SerializedName

data class UpdateModel(
    @SerializedName("enabled") private val enabled: Boolean = false,
    @SerializedName("latestVersion") val latestVersion: String = "0.0.0",
    @SerializedName("minimumVersion") private val minimumVersion: String = "0.0.0",
    @SerializedName("link") val link: String = "",
    @SerializedName("googlePlay") val googlePlay: GooglePlayConfig = GooglePlayConfig(),
) {
    data class GooglePlayConfig(
        @SerializedName("pkg") val pkg: String = "",
        @SerializedName("migratedToGooglePlay") val migratedToGooglePlay: Boolean = false,
        @SerializedName("inAppUpdate") val inAppUpdate: Boolean = false,
    )

    enum class UpdateType {
        NoAvailableUpdate,
        OptionalUpdate,
        ForcedUpdate
    }

    /**
     * Compare two versions
     * @return true only if the passed version is greater than the current version
     */
    private fun isVersionNewer(compareVersion: String): Boolean {
        val currentVersion: String = Sdk.instance.version
        return try {
            // Parts that are not integers are dropped, so "1.x.3" yields [1, 3] and then fails the
            // three-part check below.
            currentVersion.split(".").map { it.toIntOrNull() }.filterNotNull()
                .toTypedArray() to compareVersion.split(".").map { it.toIntOrNull() }.filterNotNull().toTypedArray()
        } catch (e: NumberFormatException) {
            Log.e("UpdateModel", "NumberFormatException: ${e.localizedMessage}")
            return false
        }
            .let {
                // Versions are compared only when both have exactly three parts; otherwise the
                // result is false. Major, minor and patch are compared in turn: installed 1.2.3
                // against 1.3.0 ties on major, then 2 < 3 gives true. Equal versions give false.
                if (it.first.size != 3 || it.second.size != 3)
                    return false
                else if (it.first[0] > it.second[0])
                    return false
                else if (it.first[0] < it.second[0])
                    return true
                else if (it.first[1] > it.second[1])
                    return false
                else if (it.first[1] < it.second[1])
                    return true
                else if (it.first[2] > it.second[2])
                    return false
                else it.first[2] < it.second[2]
            }
    }

    val updateType: UpdateType get() {
        if (!enabled) return UpdateType.NoAvailableUpdate
        if (!link.isValidUrl() && !googlePlay.migratedToGooglePlay) return UpdateType.NoAvailableUpdate

        // Both thresholds default to 0.0.0, which is never newer, so missing versions yield no
        // update.
        val isOutdated = isVersionNewer(latestVersion)
        val isForced = isVersionNewer(minimumVersion)
        
        // Forced is tested first: installed 1.2.3 with minimum 1.3.0 and latest 2.0.0 yields
        // ForcedUpdate rather than OptionalUpdate.
        return when {
            isForced -> UpdateType.ForcedUpdate
            isOutdated  -> UpdateType.OptionalUpdate
            else       -> UpdateType.NoAvailableUpdate
        }
    }
}
