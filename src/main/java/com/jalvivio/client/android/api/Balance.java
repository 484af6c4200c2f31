/*
 * Holds one balance with its amount, expirations, image reference, names at several lengths and
 * wallet code; AccountInformation uses it for charge, stored value, point and reward balances.
 */
package com.jalvivio.client.android.api;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class Balance implements Serializable {

    private static final long serialVersionUID = 4123361244791830042L;

    /**
     * BigDecimal keeps decimal amounts exactly, so 0.10 stays 0.10 instead of a binary
     * approximation, and an unset balance is null, not zero.
     */
    private BigDecimal balance;
    /**
     * Each Expiration entry is a separate bean; the list is stored and returned by reference.
     */
    private List<Expiration> expirations;
    private String image;
    private String longName;
    private String name;
    private String shortName;
    /**
     * A nullable Long, so a balance without a wallet code reads null rather than 0.
     */
    private Long walletCode;

    public BigDecimal getBalance() {
        return this.balance;
    }

    public List<Expiration> getExpirations() {
        return this.expirations;
    }

    public String getImage() {
        return this.image;
    }

    public String getLongName() {
        return this.longName;
    }

    public String getName() {
        return this.name;
    }

    public String getShortName() {
        return this.shortName;
    }

    public Long getWalletCode() {
        return this.walletCode;
    }

    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }

    public void setExpirations(List<Expiration> expirations) {
        this.expirations = expirations;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setLongName(String longName) {
        this.longName = longName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public void setWalletCode(Long walletCode) {
        this.walletCode = walletCode;
    }

}
