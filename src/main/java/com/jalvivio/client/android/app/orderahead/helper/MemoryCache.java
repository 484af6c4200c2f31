/*
 * Keeps decoded bitmaps in memory under string ids and evicts the least recently used ones once
 * their total size passes a limit. The synchronized map is in access order, so get moves an entry
 * to the most recent end. sizeInBytes is adjusted on every put, replace and eviction.
 */
package com.jalvivio.client.android.app.orderahead.helper;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class MemoryCache {
    /**
     * Initial capacity 10 and load factor 1.5.
     */
    private Map<String, Bitmap> cache = Collections.synchronizedMap(new LinkedHashMap<>(10, 1.5f, true));//Last argument true for LRU ordering
    private long sizeInBytes = 0;
    private long sizeLimit = 1000000;

    /**
     * The constructor's limit replaces the 1000000 default.
     */
    public MemoryCache() {
        // Use 25% of available heap size
        setLimit(Runtime.getRuntime().maxMemory() / 4);
    }

    /**
     * Size is row bytes times height, and a null bitmap counts as 0.
     */
    private static long getBitmapSize(Bitmap bitmap) {
        if (bitmap == null) return 0;
        return (long) bitmap.getRowBytes() * bitmap.getHeight();
    }

    public void clear() {
        try {
            cache.clear();
            sizeInBytes = 0;
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public Bitmap get(String id) {
        try {
            if (!cache.containsKey(id))
                return null;
            return cache.get(id);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public void put(String id, Bitmap bitmap) {
        try {
            // Replacing an id first subtracts the old bitmap's size so the total is not counted
            // twice.
            if (cache.containsKey(id))
                sizeInBytes -= getBitmapSize(cache.get(id));
            cache.put(id, bitmap);
            sizeInBytes += getBitmapSize(bitmap);
            new StringBuilder().append("cache size=").append(sizeInBytes).append(" length=").append(cache.size());
            // Eviction starts from the eldest entry and stops once the total is within the limit.
            // For example, with a limit of 100 holding A(40) and B(50), putting C(30) gives 120,
            // so A is removed and the total is 80. A bitmap larger than the limit by itself ends
            // up evicted along with all the others.
            if (sizeInBytes > sizeLimit) {
                Iterator<Map.Entry<String, Bitmap>> iter = cache.entrySet().iterator();//least recently accessed item will be the first one iterated
                while (iter.hasNext()) {
                    Map.Entry<String, Bitmap> entry = iter.next();
                    sizeInBytes -= getBitmapSize(entry.getValue());
                    iter.remove();
                    if (sizeInBytes <= sizeLimit)
                        break;
                }
                new StringBuilder().append("Clean cache. New size ").append(cache.size());
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    public void setLimit(long limit) {
        sizeLimit = limit;
        new StringBuilder().append("MemoryCache will use up to ").append((sizeLimit / 1024.) / 1024.).append("MB");
    }


}
