// Stand-in for the geolocation vendor's client SDK (com.velvetec.client), which no public registry
// serves. It replaces the vendor's result listener.
package com.velvetec.client;

public interface VelveTecClientListener {
    void onGeolocationAvailable(String geoPacket);

    void onGeolocationFailed(Error error, String message);
}
