// Stand-in for the geolocation vendor's client SDK (com.velvetec.client), which no public registry
// serves. It replaces the vendor's Error type: a code and a message. Only the members the app calls.
package com.velvetec.client;

public class Error {
    public static final Error UNEXPECTED = new Error(100, "Unexpected error");
    static final Error LOCATION_UNAVAILABLE = new Error(101, "Location unavailable");
    static final Error PERMISSION_DENIED = new Error(102, "Location permission not granted");
    static final Error REQUEST_INVALID = new Error(103, "Licence or user id missing");

    private final int code;
    private final String message;

    Error(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() { return code; }

    public String getMessage() { return message; }
}
