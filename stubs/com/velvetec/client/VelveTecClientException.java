// Stand-in for the geolocation vendor's client SDK (com.velvetec.client), which no public registry
// serves. It replaces the vendor's exception thrown when a request cannot start.
package com.velvetec.client;

public class VelveTecClientException extends Exception {
    private final Error code;

    VelveTecClientException(Error code) {
        super(code.getMessage());
        this.code = code;
    }

    public Error getCode() { return code; }
}
