/*
 * Records the result of one card charge: amount, card type, last four digits, expiry date,
 * authorization code, processor reference, code and message, and the transaction time and state.
 * It has the same fields and accessors as ChargeHistoryResponse but is a separate class with its
 * own serialVersionUID, so serialized instances of one cannot be read as the other.
 */
package com.jalvivio.client.android.api;

import java.io.Serializable;

public class ChargeResponse implements Serializable {

    private static final long serialVersionUID = -1432065382496154556L;

    /**
     * A boxed Double, so a response without an amount reads null rather than 0.0.
     */
    private Double amount;
    private String authCode;
    private String cardType;
    private String expDate;
    private String lastFour;
    private String processorReferenceNumber;
    /**
     * A Long, so a missing processor code reads null and callers must check before unboxing.
     */
    private Long processorResponseCode;
    private String processorResponseMessage;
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
