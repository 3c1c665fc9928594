/*
 * One process-wide artwork cache keyed by image URL, which PlaybackService fills from its
 * downloads.
 */
package com.ralritia.app;

import android.graphics.Bitmap;
import android.util.LruCache;

public abstract class BitmapCache {
    /**
     * Holds at most 12 entries; beyond that the least recently used is evicted.
     */
    public static final LruCache<String, Bitmap> artwork = new LruCache<>(12);
}
