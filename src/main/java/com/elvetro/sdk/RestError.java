/*
 * Holds an error status that defaults to 0, a message and nested details with an error message.
 * Status, details and the detail's message have getters.
 */
package com.elvetro.sdk;

import com.google.gson.annotations.SerializedName;

public class RestError {

    private int status = 0;

    @SerializedName("message")
    private String message = null;

    private Detail details = null;

    public Detail getDetails() {
        return details;
    }

    public int getStatus() {
        return status;
    }

    public static class Detail {

        private String errorMessage = null;

        public String getErrorMessage() {
            return errorMessage;
        }
    }
}
