/*
 * Holds a balance as text together with a message and a success flag. Unlike in Balance, the
 * amount here must be parsed before any arithmetic, and it is null when never set.
 */
package com.jalvivio.client.android.app.orderahead.api.model;

import java.io.Serializable;

public class BillingAccountBalance implements Serializable {
    private String balance;

    private String message;

    private boolean success;

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

}
