package com.jalvivio.client.android.app.orderahead.api.cache;

/**
 * Lets RequestManager empty the image cache or drop one image from it.
 */
public interface CacheListener {

    void clear();

    void invalidateBitmap(String url);
}
