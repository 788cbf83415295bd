// Stand-in for the geolocation vendor's client SDK (com.velvetec.client), which no public registry
// serves. It replaces the vendor's CancelReason: why a running geolocation is cancelled.
package com.velvetec.client;

public enum CancelReason {
    REQUEST_NO_LONGER_NEEDED("Request no longer needed"),
    APP_ENTER_BACKGROUND("App entered the background");

    private final String message;

    CancelReason(String message) { this.message = message; }

    public String getMessage() { return message; }
}
