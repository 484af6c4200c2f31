/*
 * Forwards each successful Volley response, of any type T, to a NetworkListener along with the tag
 * fixed at construction; with a null listener the response is dropped.
 */
package com.jalvivio.client.android.app.orderahead.api.listeners;

import com.android.volley.Response;

/**
 * This class handles the successful WebService responses.
 */
public class ResponseListener<T> implements Response.Listener<T> {

    private NetworkListener listener;
    private String tag;

    public ResponseListener(NetworkListener listener, String tag) {
        this.listener = listener;
        this.tag = tag;
    }

    @Override
    public void onResponse(T response) {
        if (listener != null) {
            listener.onResponse(response, tag);
        }
    }
}
