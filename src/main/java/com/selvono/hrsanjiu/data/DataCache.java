package com.selvono.hrsanjiu.data;

import java.util.HashMap;
import java.util.Map;

/**
 * What the screens share while the app runs (the user, the modules, counts), cleared at logout.
 */
public class DataCache {
    /**
     * One instance per process; every method locks it, so screens on any thread share one map.
     */
    private static final DataCache instance = new DataCache();
    /**
     * Values are of any type and callers cast what get returns; a missing key gives null.
     */
    private final Map<String, Object> mMap = new HashMap<String, Object>();

    public static DataCache getInstance() {
        return instance;
    }

    public synchronized void put(String key, Object value) {
        mMap.put(key, value);
    }

    public synchronized Object get(String key) {
        return mMap.get(key);
    }

    public synchronized void remove(String key) {
        mMap.remove(key);
    }

    public synchronized void clear() {
        mMap.clear();
    }
}
