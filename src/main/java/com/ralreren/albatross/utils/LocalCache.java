/*
 * Wraps ACache.get(context) behind get, put and remove of strings by key; each call to get creates
 * a new wrapper around whatever ACache.get returns.
 */
package com.ralreren.albatross.utils;

import android.content.Context;

/**
 * Access to the ACache.get(context) store by key.
 */
public class LocalCache {

    private final ACache cache;

    private LocalCache(ACache cache) {
        this.cache = cache;
    }

    public static LocalCache get(Context context) {
        return new LocalCache(ACache.get(context));
    }

    public String getString(String key) {
        return cache.getString(key);
    }

    public void put(String key, String value) {
        cache.put(key, value);
    }

    public boolean remove(String key) {
        return cache.remove(key);
    }
}
