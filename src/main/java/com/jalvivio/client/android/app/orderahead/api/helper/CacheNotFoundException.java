/*
 * Checked exception carrying a URL alongside its message; callers read the URL back through
 * getUrl.
 */
package com.jalvivio.client.android.app.orderahead.api.helper;

public class CacheNotFoundException extends Exception {

    private String url;

    public CacheNotFoundException(String url, String msg) {
        super(msg);
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
