/*
 * A checked exception that carries the response text as its message, together with a short card
 * number and an expiration date.
 */
package com.jalvivio.client.android.api.exception;

import java.util.Date;

public class PxAlreadyCheckedInException extends Exception {
    private static final long serialVersionUID = -1104093444426340593L;
    private Date expiration;
    private String shortCardNumber;

    /**
     * baseResponse becomes getMessage(); the Date is kept by reference, so later changes to it
     * appear through getExpiration.
     */
    public PxAlreadyCheckedInException(String baseResponse, String shortCardNumber, Date expiration) {
    	super(baseResponse);
        this.shortCardNumber = shortCardNumber;
        this.expiration = expiration;
    }

    public Date getExpiration() {
        return expiration;
    }

    public String getShortCardNumber() {
        return shortCardNumber;
    }
}
