/*
 * Records one card charge as it appears in history: amount, card type, last four digits, expiry
 * date, authorization code, processor reference, code and message, and the transaction time and
 * state. It is a mutable, serializable bean with no logic, field-for-field the same as
 * ChargeResponse, but the two share no supertype, so neither can stand in for the other.
 */
package com.jalvivio.client.android.api;

import java.io.Serializable;

public class ChargeHistoryResponse implements Serializable{

    private static final long serialVersionUID = 9116320164406645469L;

    /**
     * A boxed Double, so an unset amount reads null and unboxing it into a double throws
     * NullPointerException.
     */
    private Double amount;
    private String authCode;
    private String cardType;
    private String expDate;
    private String lastFour;
    private String processorReferenceNumber;
    /**
     * The processor code is a Long while its message is a String; the two are set independently.
     */
    private Long processorResponseCode;
    private String processorResponseMessage;
    /**
     * Date, time and expiry are kept as strings, so no parsing or time zone handling happens here.
     */
    private String transactionDateTime;
    private String transactionState;

    public Double getAmount() {
        return this.amount;
    }

    public String getAuthCode() {
        return this.authCode;
    }

    public String getCardType() {
        return this.cardType;
    }

    public String getExpDate() {
        return this.expDate;
    }

    public String getLastFour() {
        return this.lastFour;
    }

    /**
     * Reads the processorReferenceNumber field set by setProcessorReferenceNumber.
     */
    public String getProcessorReferenceeNumber() {
        return this.processorReferenceNumber;
    }

    public Long getProcessorResponseCode() {
        return this.processorResponseCode;
    }

    public String getProcessorResponseMessage() {
        return this.processorResponseMessage;
    }

    public String getTransactionDateTime() {
        return this.transactionDateTime;
    }

    public String getTransactionState() {
        return this.transactionState;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setExpDate(String expDate) {
        this.expDate = expDate;
    }

    public void setLastFour(String lastFour) {
        this.lastFour = lastFour;
    }

    public void setProcessorReferenceNumber(String processorReferenceNumber) {
        this.processorReferenceNumber = processorReferenceNumber;
    }

    public void setProcessorResponseCode(Long processorResponseCode) {
        this.processorResponseCode = processorResponseCode;
    }

    public void setProcessorResponseMessage(String processorResponseMessage) {
        this.processorResponseMessage = processorResponseMessage;
    }

    /**
     * Writes the transactionDateTime field that getTransactionDateTime returns.
     */
    public void setTransactionDatetime(String transactionDateTime) {
        this.transactionDateTime = transactionDateTime;
    }

    public void setTransactionState(String transactionState) {
        this.transactionState = transactionState;
    }

}
