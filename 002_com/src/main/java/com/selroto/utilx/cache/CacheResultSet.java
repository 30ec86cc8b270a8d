/*
 * The cache of the caching statements: objects (result sets) kept by their SQL text.
 */
package com.selroto.utilx.cache;

import java.util.HashMap;
import java.util.Map;

public class CacheResultSet {

    private final Map<String, Object> cache = new HashMap<String, Object>();

    public boolean containsKey(String key) {
        return cache.containsKey(key);
    }

    public Object getCache(String key) {
        return cache.get(key);
    }

    public void putCache(String key, Object value) {
        cache.put(key, value);
    }
}
