package com.ralritia.app;

import android.util.LruCache;

public abstract class PrefsHelper {
    /**
     * Holds at most 12 entries; beyond that the least recently used is evicted.
     */
    public static final LruCache tokenCache = new LruCache<>(12);
}
