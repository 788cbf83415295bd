// Stand-in for the geolocation vendor's client SDK (com.velvetec.client), which no public registry
// serves. It replaces the vendor's VelveTecClient with only the members the app calls: it reports
// disabled location services, cancels a running request, and answers a request with a packet made
// from the request's own fields and the device's last known location (no fixed answer).
package com.velvetec.client;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public class VelveTecClient {
    private static VelveTecClient instance;

    public static synchronized VelveTecClient getInstance(Context context) {
        if (instance == null) {
            instance = new VelveTecClient();
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    private Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> customFields = new HashMap<>();
    private VelveTecClientListener eventListener;
    private VelveTecClientBluetoothListener bluetoothListener;
    private VelveTecClientDeviceConfigListener deviceConfigListener;
    private String userId = "";
    private String license = "";
    private String reason = "";
    private boolean inProgress;
    private int requestNumber;

    private VelveTecClient() {
    }

    public void setEventListener(VelveTecClientListener listener) { eventListener = listener; }

    public void setBluetoothListener(VelveTecClientBluetoothListener listener) { bluetoothListener = listener; }

    public void setDeviceConfigEventListener(VelveTecClientDeviceConfigListener listener) { deviceConfigListener = listener; }

    public String getUserId() { return userId; }

    public void setUserId(String userId) { this.userId = userId; }

    public void setLicense(String license) { this.license = license; }

    public void setGeolocationReason(String reason) { this.reason = reason; }

    public Map<String, String> getCustomFields() { return customFields; }

    public synchronized boolean isGeolocationInProgress() { return inProgress; }

    /** Starts a check; the answer reaches the event listener on the main thread. */
    public synchronized void requestGeolocation() throws VelveTecClientException {
        if (license == null || license.isEmpty() || userId == null || userId.isEmpty()) {
            throw new VelveTecClientException(Error.REQUEST_INVALID);
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                && !manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            if (deviceConfigListener != null) {
                deviceConfigListener.onLocationServicesDisabled(EnumSet.of(LocationServiceSetting.LOCATION));
            }
            return;
        }
        inProgress = true;
        final int number = ++requestNumber;
        handler.post(() -> answer(number, manager));
    }

    public synchronized void cancelCurrentGeolocation(CancelReason reason, String message, CancelCallback callback) {
        boolean wasRunning = inProgress;
        inProgress = false;
        requestNumber++;
        if (callback != null) {
            callback.onCancel(wasRunning, wasRunning ? reason.getMessage() : "No geolocation in progress");
        }
    }

    private void answer(int number, LocationManager manager) {
        synchronized (this) {
            if (number != requestNumber || !inProgress) return;
            inProgress = false;
        }
        VelveTecClientListener listener = eventListener;
        if (listener == null) return;
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            listener.onGeolocationFailed(Error.PERMISSION_DENIED, Error.PERMISSION_DENIED.getMessage());
            return;
        }
        Location newest = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) newest = location;
        }
        if (newest == null) {
            listener.onGeolocationFailed(Error.LOCATION_UNAVAILABLE, Error.LOCATION_UNAVAILABLE.getMessage());
            return;
        }
        try {
            JSONObject packet = new JSONObject()
                    .put("userId", userId)
                    .put("reason", reason)
                    .put("customFields", new JSONObject(customFields))
                    .put("latitude", newest.getLatitude())
                    .put("longitude", newest.getLongitude())
                    .put("accuracy", newest.getAccuracy())
                    .put("time", newest.getTime())
                    .put("provider", newest.getProvider());
            listener.onGeolocationAvailable(packet.toString());
        } catch (JSONException e) {
            listener.onGeolocationFailed(Error.UNEXPECTED, e.getMessage());
        }
    }
}
