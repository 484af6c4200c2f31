/*
 * Holds a customer's automatic top-up settings: an enrollment flag, the amount and threshold
 * strings, and the saved card the top-up would charge.
 */
package com.jalvivio.client.android.api;

import java.io.Serializable;

public class AutoRechargeStatus implements Serializable{
    private static final long serialVersionUID = -7460741106092779794L;

    /**
     * Amount and threshold are kept as strings, so no numeric parsing or rounding happens here.
     */
    private String amount;
    private boolean enrolled;
    /**
     * The saved card is a separate bean stored by reference, and may be null whether or not
     * enrolled is true.
     */
    private SavedCreditCardResponsePaymentMethod savedCard;
    private String threshold;

    public String getAmount() {
        return this.amount;
    }

    public SavedCreditCardResponsePaymentMethod getSavedCard() {
        return this.savedCard;
    }

    public String getThreshold() {
        return this.threshold;
    }

    public boolean isEnrolled() {
        return this.enrolled;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setEnrolled(boolean enrolled) {
        this.enrolled = enrolled;
    }

    public void setSavedCard(SavedCreditCardResponsePaymentMethod savedCard) {
        this.savedCard = savedCard;
    }

    public void setThreshold(String threshold) {
        this.threshold = threshold;
    }



}
