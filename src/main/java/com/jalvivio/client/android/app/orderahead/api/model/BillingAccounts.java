/*
 * Holds one billing account: its id, type, expiration, card type and suffix, description,
 * removable flag and a nested BillingAccountBalance. Its fields match those of Accounts, except
 * that the balance is a BillingAccountBalance, whose amount is text, rather than a Balance, whose
 * amount is a double. The two types are not related by inheritance, so neither can be passed where
 * the other is expected.
 */
package com.jalvivio.client.android.app.orderahead.api.model;

import java.io.Serializable;

public class BillingAccounts implements Serializable {
    private long accountId;

    private String accountType;

    private String expiration;

    /**
     * Stored as the reference given and null until set, so check it before calling
     * getBalance().getBalance().
     */
    private BillingAccountBalance balance;

    private String cardType;

    private String cardSuffix;

    private String description;

    private boolean removable;

    public long getAccountId() {
        return accountId;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public BillingAccountBalance getBalance() {
        return balance;
    }

    public void setBalance(BillingAccountBalance balance) {
        this.balance = balance;
    }

    public String getCardSuffix() {
        return cardSuffix;
    }

    public void setCardSuffix(String cardSuffix) {
        this.cardSuffix = cardSuffix;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getExpiration() {
        return expiration;
    }

    public void setExpiration(String expiration) {
        this.expiration = expiration;
    }

    public boolean isRemovable() {
        return removable;
    }

    public void setRemovable(boolean removable) {
        this.removable = removable;
    }

}
