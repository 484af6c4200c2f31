package com.elvetro.sdk;

public class RestError$Detail {

    /**
     * Stays null when the payload carries no errorMessage.
     */
    private String errorMessage = null;

    public String getErrorMessage() {
        return errorMessage;
    }
}
