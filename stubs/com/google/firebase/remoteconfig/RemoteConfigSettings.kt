/* Stand-in for Firebase Remote Config's Kotlin settings builder (see FirebaseRemoteConfig.java). */
package com.google.firebase.remoteconfig

fun remoteConfigSettings(init: FirebaseRemoteConfigSettings.Builder.() -> Unit): FirebaseRemoteConfigSettings =
    FirebaseRemoteConfigSettings.Builder().apply(init).build()
