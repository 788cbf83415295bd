// Stand-in for a support class of the geolocation vendor's SDK (com.velvetec.internal), which no public
// registry serves; used by its bundled files VelveTecClientIpChangeListener and NetworkTimeWorker.
// It replaces the vendor's DecoderState: a plain holder of loop state, nothing more.
package com.velvetec.internal;

public final class DecoderState {
    public int index;
    public char current;
    public char previous;
    public int count;
}
