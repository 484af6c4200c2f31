/*
 * Payment method that refers to a saved card by its code and keeps its last four digits; the
 * constructor fixes the type string to SAVED_CC.
 */
package com.jalvivio.client.android.api;

public class SavedCreditCardPaymentMethod extends PaymentMethod {

    private static final long serialVersionUID = 7283960522404273408L;

    /**
     * getSavedCard returns this same field, so it and getSavedCardCode always agree.
     */
    private String savedCardCode;
    private String lastFour;

    public SavedCreditCardPaymentMethod() {
        paymentMethodType = "SAVED_CC";
    }

    public String getSavedCardCode() {
        return savedCardCode;
    }

    public void setSavedCardCode(String savedCardCode) {
        this.savedCardCode = savedCardCode;
    }

    public String getLastFour() {
        return lastFour;
    }

    public void setLastFour(String lastFour) {
        this.lastFour = lastFour;
    }

    /** The saved card this payment uses: its saved-card code. */
    public String getSavedCard() {
        return savedCardCode;
    }
}
