package com.me.devicemanagement.framework.server.factory;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the host's cache: values kept in memory by name (the cache type the callers give
 * does not change where they are kept). A value not cached is null.
 */
public class CacheAccessAPI {

    private final Map<String, Object> cache = new ConcurrentHashMap<>();

    public Object getCache(final String name, final int cacheType) {
        return this.cache.get(name);
    }

    public void putCache(final String name, final Boolean value) {
        this.put(name, value);
    }

    public void putCache(final String name, final HashMap value, final int cacheType) {
        this.put(name, value);
    }

    private void put(final String name, final Object value) {
        if (value == null) {
            this.cache.remove(name);
        } else {
            this.cache.put(name, value);
        }
    }
}
