/*
 * Groups the app's named URL entries, each with a url and credentials, and looks an entry up by
 * the host of its url.
 */
package app.config3

import android.net.Uri

import com.google.gson.annotations.SerializedName

data class UrlConfig(
    @SerializedName("launch") val launch: URLParam = URLParam(),
    @SerializedName("base") val base: URLParam = URLParam(),
    @SerializedName("registration") val registration: URLParam = URLParam(),
    @SerializedName("lostPassword") val lostPassword: URLParam = URLParam(),
    @SerializedName("landing") val landing: URLParam = URLParam(),
) {
    data class URLParam(
        @SerializedName("url") val url: String = "",
        @SerializedName("username") val username: String = "",
        @SerializedName("password") val password: String = ""
    )

    /**
     * Only base, registration and lostPassword are searched, in that order, so the first matching
     * host wins. Launch and landing are never matched, and null comes back when nothing matches.
     */
    fun findByHost(host: String): URLParam? =
        listOf(
            base,
            registration,
            lostPassword
        ).find { Uri.parse(it.url).host == host }
}
