// Stand-in for the geolocation vendor's client SDK (com.velvetec.client), which no public registry
// serves. It replaces the vendor's callback told whether a cancel succeeded.
package com.velvetec.client;

public interface CancelCallback {
    void onCancel(boolean success, String message);
}
