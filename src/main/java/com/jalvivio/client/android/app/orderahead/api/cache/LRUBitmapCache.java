package com.jalvivio.client.android.app.orderahead.api.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Process-wide in-memory bitmap cache for Volley's ImageLoader, sized to an eighth of the heap.
 */
public class LRUBitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache, CacheListener {

    private static LRUBitmapCache instance;

    private LRUBitmapCache(int maxKilobytes) {
        super(maxKilobytes);
    }

    public static synchronized LRUBitmapCache getInstance(Context context) {
        if (instance == null) {
            instance = new LRUBitmapCache((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
        }
        return instance;
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        return value.getByteCount() / 1024;
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }

    @Override
    public void clear() {
        evictAll();
    }

    @Override
    public void invalidateBitmap(String url) {
        // ImageLoader keys entries by size and scale type ahead of the url, so match the suffix.
        for (String key : snapshot().keySet()) {
            if (key.endsWith(url)) {
                remove(key);
            }
        }
    }
}
