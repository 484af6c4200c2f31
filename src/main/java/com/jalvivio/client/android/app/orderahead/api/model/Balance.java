/*
 * Holds a numeric balance as a double together with a message and a success flag. These can be set
 * through the constructor or through the setters.
 */
package com.jalvivio.client.android.app.orderahead.api.model;

import java.io.Serializable;

public class Balance implements Serializable
{
    private static final long serialVersionUID = -3231563477177192222L;

    /**
     * Stored as a binary double, so an amount such as 0.10 is held approximately.
     * BillingAccountBalance keeps its balance as a String instead.
     */
    private double balance;

    private String message;

    private boolean success;

    public Balance() {}
   
    public Balance(double balance, String message, boolean success) {
        super();
        this.balance = balance;
        this.message = message;
        this.success = success;
    }


    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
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
