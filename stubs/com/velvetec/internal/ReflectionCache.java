// Stand-in for a support class of the geolocation vendor's SDK (com.velvetec.internal), which no public
// registry serves; used by its bundled files VelveTecClientIpChangeListener and NetworkTimeWorker.
// It replaces the vendor's ReflectionCache: a cache of resolved methods by id, and the loader of
// the vendor's own classes by numeric id. The vendor's class table is not part of this stand-in,
// so loadClass names no class and throws; nothing in the app reaches it.
package com.velvetec.internal;

import java.util.HashMap;
import java.util.Map;

public final class ReflectionCache {
    private ReflectionCache() {}

    public static final Map<Integer, Object> methods = new HashMap<>();

    public static Object loadClass(int classId, int classKey, char classChar) {
        throw new UnsupportedOperationException("The vendor's class table is not available");
    }
}
