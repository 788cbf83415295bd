package com.zennetix.sportsdk

import android.content.Intent
import android.net.Uri

abstract class DeepLinks {
    companion object {
        // Only the flavors that register these schemes treat the matching intent data as a deep link
        fun isDeepLink(intent: Intent?): Boolean {
            // A null intent or one without data yields false. The prefix match accepts any path or
            // query after the scheme.
            val data = intent?.data
            if (Sdk.isBettingFlavor &&
                data?.toString()?.startsWith("magicbetting://returnfrompayconiq") == true
            ) {
                return true
            }
            if (Sdk.isCasinoFlavor &&
                data?.toString()?.startsWith("hcsports://open") == true
            ) {
                return true
            }
            return false
        }
    }
}
