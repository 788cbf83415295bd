// Stand-in for the Xiaomi GetApps install-referrer library (com.miui.referrer:homereferrer), which the registry
// does not serve and which the served AppsFlyer SDK references when it starts. Only the members AppsFlyer calls.
package com.miui.referrer.api;

public interface GetAppsReferrerStateListener {
    void onGetAppsReferrerSetupFinished(int responseCode);

    void onGetAppsServiceDisconnected();
}
