package com.jalvivio.client.android.app.orderahead.api.listeners;

/**
 * Receives the result of an ApiService request: the parsed body (String or JSONObject) or the
 * error (the error body as a String, or the VolleyError), each with the request's tag.
 */
public interface NetworkListener {

    <T> void onResponse(T response, String tag);

    void onError(Object error, String tag);
}
