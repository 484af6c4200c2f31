package com.jalvivio.client.android.app.orderahead.helper;

import android.content.Context;

/**
 * Image loader of the menu lists, holding the decoded images in a MemoryCache.
 */
public class SimpleImageLoader {

    private final Context context;
    private final MemoryCache memoryCache = new MemoryCache();

    public SimpleImageLoader(Context context) {
        this.context = context;
    }
}
