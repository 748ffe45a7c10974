/*
 * Process-wide bitmap cache keyed by path that evicts the least recently used entries once their
 * total bytes pass an eighth of the heap limit.
 */
package com.hyphenate.easeui.model;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Thumbnails by path, kept in memory up to an eighth of the heap.
 */
public class EaseImageCache {
    private static final EaseImageCache instance = new EaseImageCache();
    /**
     * sizeOf counts each entry in bytes, so the limit is in bytes too: a 256 MB heap allows 32 MB
     * of bitmaps.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public static EaseImageCache getInstance() {
        return instance;
    }

    public Bitmap get(String path) {
        return cache.get(path);
    }

    public Bitmap put(String path, Bitmap bitmap) {
        // Returns the bitmap the path held before, or null when it held none.
        return cache.put(path, bitmap);
    }
}
