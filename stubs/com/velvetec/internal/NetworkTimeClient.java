// Stand-in for a support class of the geolocation vendor's SDK (com.velvetec.internal), which no public
// registry serves; used by its bundled files VelveTecClientIpChangeListener and NetworkTimeWorker.
// It replaces the vendor's NetworkTimeClient: asks a time server for the current time (here the
// Date header of an HTTP HEAD answer) and keeps the outcome in result, keyed by the geo code.
package com.velvetec.internal;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class NetworkTimeClient {
    public Result result;

    public void request(String serverUrl, int timeout, String geoCode) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl).openConnection();
            connection.setRequestMethod("HEAD");
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            long time = connection.getHeaderFieldDate("Date", 0L);
            connection.disconnect();
            result = new Result(geoCode, time, time == 0L ? "No time in the answer" : null);
        } catch (IOException | RuntimeException e) {
            result = new Result(geoCode, 0L, String.valueOf(e.getMessage()));
        }
    }

    public static final class Result {
        private final String key;
        public final long time;
        public final String error;

        Result(String key, long time, String error) {
            this.key = key;
            this.time = time;
            this.error = error;
        }

        public String getKey() {
            return key;
        }
    }
}
