// Stand-in for a support class of the geolocation vendor's SDK (com.velvetec.internal), which no public
// registry serves; used by its bundled files VelveTecClientIpChangeListener and NetworkTimeWorker.
// It replaces the vendor's CipherCursor: a plain holder of a position, nothing more.
package com.velvetec.internal;

public final class CipherCursor {
    public int position;
}
