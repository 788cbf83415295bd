// Stand-in for the geolocation vendor's client SDK (com.velvetec.client), which no public registry
// serves. It replaces the vendor's LocationServiceSetting: a device setting that is switched off.
package com.velvetec.client;

public enum LocationServiceSetting {
    LOCATION
}
