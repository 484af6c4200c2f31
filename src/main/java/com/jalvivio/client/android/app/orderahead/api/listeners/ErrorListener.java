/*
 * Adapts Volley's error callback to a NetworkListener and passes along the tag given at
 * construction, so the receiver can tell which request failed. When the error carries response
 * data, that data is decoded as UTF-8 and sent as a String. Otherwise the VolleyError itself is
 * sent, and with a null listener nothing happens.
 */
package com.jalvivio.client.android.app.orderahead.api.listeners;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.UnsupportedEncodingException;

/**
 * This class handles the all wrong WebService responses.
 */
public class ErrorListener implements Response.ErrorListener {

    private NetworkListener listener;
    private String tag;
    /**
     * Holds the most recently decoded error body and stays null until an error with response data
     * arrives.
     */
    String responseBody = null;

    public ErrorListener(NetworkListener listener, String tag) {
        this.listener = listener;
        this.tag = tag;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (listener != null) {

            try {
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    responseBody = new String(error.networkResponse.data, "UTF-8");
                    listener.onError(responseBody, tag);
                } else {
                    listener.onError(error, tag);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }
}
