/*
 * Holds the reply to a check-in: the store's code and name, the card's printed and short numbers,
 * and an expiration time, all strings.
 */
package com.jalvivio.client.android.api;

import java.io.Serializable;

public class CheckinReply implements Serializable {

    private static final long serialVersionUID = -5704970320742436675L;

    /**
     * The expiration time is an unparsed string, so comparing it with the current time is up to
     * the caller.
     */
    private String expirationTime;
    /**
     * The printed and short card numbers are set separately; nothing here derives one from the
     * other.
     */
    private String printedCardNumber;
    private String shortCardNumber;
    private String storeCode;
    private String storeName;

    public String getExpirationTime() {
        return this.expirationTime;
    }

    public String getPrintedCardNumber() {
        return this.printedCardNumber;
    }

    public String getShortCardNumber() {
        return this.shortCardNumber;
    }

    public String getStoreCode() {
        return this.storeCode;
    }

    public String getStoreName() {
        return this.storeName;
    }

    public void setExpirationTime(String expirationTime) {
        this.expirationTime = expirationTime;
    }

    public void setPrintedCardNumber(String printedCardNumber) {
        this.printedCardNumber = printedCardNumber;
    }

    public void setShortCardNumber(String shortCardNumber) {
        this.shortCardNumber = shortCardNumber;
    }

    public void setStoreCode(String storeCode) {
        this.storeCode = storeCode;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

}
