/*
 * Carries the details for paying by credit card: holder name, number, security code, type, expiry
 * month and year, nickname and a saved-card flag. It extends PaymentMethod, and its constructor
 * assigns the inherited paymentMethodType, so each instance built here is tagged "CC" before any
 * setter runs.
 */
package com.jalvivio.client.android.api;

import java.io.Serializable;

public class CreditCardPaymentMethod extends PaymentMethod implements Serializable {

    /**
     * Kept fixed so serialized card payment methods stay readable after recompiling.
     */
    private static final long serialVersionUID = 7409045884971809971L;

    private String cardHolderName;
    private String cardNumber;
    /**
     * Stored as plain strings; no masking, length or format checks are done on the number or
     * security code.
     */
    private String cardSecurityCode;
    private String cardType;
    /**
     * Month and year are separate nullable Longs, so an unset expiry reads null and nothing here
     * checks the month's range.
     */
    private Long expirationMonth;
    private Long expirationYear;
	private String nickName;
    /**
     * A boxed Boolean, so it can be true, false or null, and unboxing a null throws
     * NullPointerException.
     */
    private Boolean savedCard;

	/**
	 * Sets the type in the constructor because this class has no setter for it.
	 */
	public CreditCardPaymentMethod()
	{
		paymentMethodType = "CC";
	}

    public String getCardHolderName() {
        return this.cardHolderName;
    }

    public String getCardNumber() {
        return this.cardNumber;
    }

    public String getCardSecurityCode() {
        return this.cardSecurityCode;
    }

    public String getCardType() {
        return this.cardType;
    }

    public Long getExpirationMonth() {
        return this.expirationMonth;
    }

    public Long getExpirationYear() {
        return this.expirationYear;
    }

    public String getNickName() {
        return this.nickName;
    }

    public Boolean getSavedCard() {
        return this.savedCard;
    }

    public void setCardHolderName(String cardHolderName) {
        this.cardHolderName = cardHolderName;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public void setCardSecurityCode(String cardSecurityCode) {
        this.cardSecurityCode = cardSecurityCode;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setExpirationMonth(Long expirationMonth) {
        this.expirationMonth = expirationMonth;
    }

    public void setExpirationYear(Long expirationYear) {
        this.expirationYear = expirationYear;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setSavedCard(Boolean savedCard) {
        this.savedCard = savedCard;
    }

}
