// Stand-in for a support class of the geolocation vendor's SDK (com.velvetec.internal), which no public
// registry serves; used by its bundled files VelveTecClientIpChangeListener and NetworkTimeWorker.
// It replaces the vendor's SigningSupport: whether the platform offers SigningInfo (API 28+).
package com.velvetec.internal;

import android.os.Build;

public final class SigningSupport {
    private SigningSupport() {}

    public static boolean isSigningInfoAvailable() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }
}
