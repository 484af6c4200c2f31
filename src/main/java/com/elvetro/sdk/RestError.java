package com.elvetro.sdk;

import com.google.gson.annotations.SerializedName;

public class RestError {

    /**
     * Stays 0 when the payload carries no status.
     */
    private int status = 0;

    @SerializedName("message")
    private String message = null;

    private RestError$Detail details = null;

    public RestError$Detail getDetails() {
        return details;
    }

    public int getStatus() {
        return status;
    }
}
