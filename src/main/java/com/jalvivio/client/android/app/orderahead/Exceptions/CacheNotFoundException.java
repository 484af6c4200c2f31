/*
 * Checked exception that carries the requested URL beside its message, read back through getUrl.
 */
package com.jalvivio.client.android.app.orderahead.Exceptions;

public class CacheNotFoundException extends Exception {
    private String url;

    public CacheNotFoundException(String requestedUrl, String message) {
        super(message);
        url = requestedUrl;
    }

    public String getUrl() {
        return url;
    }
}
