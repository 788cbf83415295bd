// Stand-in for a support class of the geolocation vendor's SDK (com.velvetec.internal), which no public
// registry serves; used by its bundled files VelveTecClientIpChangeListener and NetworkTimeWorker.
// It replaces the vendor's ByteFormatter: bytes as a hexadecimal string.
package com.velvetec.internal;

public final class ByteFormatter {
    private ByteFormatter() {}

    public static String format(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
