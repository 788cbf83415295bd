/* Stand-in for Firebase Remote Config's value type (see FirebaseRemoteConfig.java): only asString. */
package com.google.firebase.remoteconfig;

public interface FirebaseRemoteConfigValue {
    String asString();
}
