// Stand-in for a support class of the geolocation vendor's SDK (com.velvetec.internal), which no public
// registry serves; used by its bundled files VelveTecClientIpChangeListener and NetworkTimeWorker.
// It replaces the vendor's DigraphState: a plain holder of loop state, nothing more.
package com.velvetec.internal;

public final class DigraphState {
    public int index;
    public char first;
    public char second;
    public int firstRow;
    public int firstColumn;
    public int secondRow;
    public int secondColumn;
}
