/*
 * Holds one saved card as the API returns it: code, last four digits, card type, holder name,
 * expiry month and year, a pay-by-mobile default flag and an Address2. It does not extend
 * PaymentMethod, so it cannot be passed where a PaymentMethod is expected.
 */
package com.jalvivio.client.android.api;

import java.io.Serializable;

public class SavedCreditCardResponsePaymentMethod implements Serializable {

    private static final long serialVersionUID = 3880004621838161750L;

    private String savedCardCode;
    private String lastFour;
    private String cardType;
    private String cardHolderName;
    /**
     * Expiry month and year are boxed Longs, so either may be null and callers must check before
     * unboxing.
     */
    private Long expirationMonth;
    private Long expirationYear;
    private Boolean payByMobileDefault;
    private Address2 address2;

    @Override
    public String toString() {
        // Adds the type and a space only when cardType is set: type DEBIT with lastFour 1234 gives
        // "DEBIT ****1234", and a null type gives "****1234".
        return (cardType == null ? "" : cardType + " ") + "****" + lastFour;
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

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getCardHolderName() {
        return cardHolderName;
    }

    public void setCardHolderName(String cardHolderName) {
        this.cardHolderName = cardHolderName;
    }

    public Long getExpirationMonth() {
        return expirationMonth;
    }

    public void setExpirationMonth(Long expirationMonth) {
        this.expirationMonth = expirationMonth;
    }

    public Long getExpirationYear() {
        return expirationYear;
    }

    public void setExpirationYear(Long expirationYear) {
        this.expirationYear = expirationYear;
    }

    public Boolean getPayByMobileDefault() {
        return payByMobileDefault;
    }

    public void setPayByMobileDefault(Boolean payByMobileDefault) {
        this.payByMobileDefault = payByMobileDefault;
    }

    public Address2 getAddress2() {
        return address2;
    }

    public void setAddress2(Address2 address2) {
        this.address2 = address2;
    }
}
