/*
 * Sets up the shared Sdk when the process starts, in Application.onCreate. It first records a
 * start event. It then reads package metadata, brand resources and a stored environment type, and
 * passes them with fixed brand identifiers to Sdk.SdkBuilder. Analytics, payment, push,
 * customer-view and custom-string handlers are attached before build() is called.
 */
package com.zennetix.core_wrapper

import android.app.Application
import androidx.core.content.pm.PackageInfoCompat
import app.analytics.AnalyticsTracker
import app.analytics.CookieConsentScript
import app.analytics.LoginTitleView
import app.analytics.BancontactUrlHandler
import app.analytics.PushProviderImpl
import com.zennetix.sportsdk.Sdk
import performance.PerformanceReporter
import storage.DeviceInfo
import storage.PreferenceStore

class MainApplication : Application() {
    override fun onCreate() {
        super.onCreate()

        // Recorded before any SDK setup, so this event marks the start of the app before that
        // work.
        PerformanceReporter.recordEvent("nativeAppStart")

        // Built with the application context; its title and logoText become the Sdk.CustomString
        // below.
        val titleView = LoginTitleView(context = this)
        // Flags 0 asks for no extra package data, because only the version name and code are used.
        val packageInfo = packageManager.getPackageInfo(packageName, 0)

        // The env type comes from the stored envTypeFromCI value and falls back to the env_type
        // resource. A null versionName is sent as an empty string, and the long version code is
        // sent as decimal text, so 42L becomes "42".
        Sdk.SdkBuilder()
            .setSdkParams(
                Sdk.SdkParams(
                    envType = PreferenceStore.get(
                            context = this,
                            key = "envTypeFromCI",
                            clazz = String::class.java,
                            defaultValue = resources.getString(R.string.env_type),
                    ),
                    brandSuffix = resources.getString(R.string.brand_suffix),
                    versionName = packageInfo.versionName.orEmpty(),
                    versionCode = PackageInfoCompat.getLongVersionCode(packageInfo).toString(),
                    registerUriSuffix = "",
                    brand = "sampleBrand",
                    deviceId = DeviceInfo.getDeviceId(this),
                    clientId = "500000755",
                    applicationId = "com.zennetix.core_wrapper.sampleBrand",
                    checkUpdate = false
                )
            )
            .setAnalyticsProvider(AnalyticsTracker.getInstance())
            .setPaymentMethods(BancontactUrlHandler())
            .setPushProvider(PushProviderImpl())
            .setCustomerViewHandler(CookieConsentScript(this))
            .setCustomString(
                Sdk.CustomString(
                    title = titleView.title,
                    loginTitle = titleView.logoText,
                )
            )
            .build()
    }
}
