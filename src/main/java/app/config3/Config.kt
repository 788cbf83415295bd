/*
 * Gathers the top-level configuration that Gson reads, with one field per section. Each field
 * defaults to an empty instance, so a missing section still yields a usable object. Most keys
 * match their field names, but sdk reads sdk_android or sdk, and style reads basicStyles.
 */
package app.config3

import com.google.gson.annotations.SerializedName

data class Config(
    @SerializedName("features")
    val features: Features = Features(),

    @SerializedName("geoRestriction")
    val geoRestriction: GeoRestrictions = GeoRestrictions(),

    @SerializedName("update")
    val update: UpdateModel = UpdateModel(),

    @SerializedName("urls")
    val urls: UrlConfig = UrlConfig(),

    @SerializedName("splashAnimation")
    val splashAnimation: AnimationConfig = AnimationConfig(),

    @SerializedName("informationConfig")
    val informationConfig: ExternalLinkNotice = ExternalLinkNotice(),

    @SerializedName("externalApps")
    val externalApps: Map<String, String> = HashMap(),

    @SerializedName("sdk_android", alternate = ["sdk"])
    val sdk: SdkConfig = SdkConfig(),

    @SerializedName("taldeNix")
    val taldeNix: TaldeNixConfig = TaldeNixConfig(),

    @SerializedName("basicStyles")
    val style: ThemeConfig = ThemeConfig()
)
