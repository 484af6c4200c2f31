/*
 * Describes one reward a customer may apply: its balance, names at several lengths, a wallet code,
 * visibility and gift flags, and a selected flag set from outside. It is a mutable, serializable
 * bean with no logic, so selection lives only in the selected field of each instance.
 */
package com.jalvivio.client.android.api;

import java.io.Serializable;

public class AvailableRewards implements Serializable{

    private static final long serialVersionUID = 8976853410368538244L;

    /**
     * Both amounts are primitive doubles, so an unset value reads 0.0, and decimal amounts may not
     * be held exactly in binary floating point.
     */
    private double additionalExpiringBalance;

    private double balance;

    private String description;

    /**
     * Boxed Boolean, so giftTable and isCustomerVisible can be true, false or null, and unboxing a
     * null into a boolean throws NullPointerException.
     */
    private Boolean giftTable;

    private Boolean isCustomerVisible;

    private String longName;

    private String name;

    /**
     * Nothing here clears other rewards when one is selected; each instance keeps its own flag.
     */
    private boolean selected;

    private String shortName;

    private String tinyName;

    /**
     * A primitive long that reads 0 when unset, whereas Balance keeps its walletCode as a nullable
     * Long.
     */
    private long walletCode;

    public double getAdditionalExpiringBalance() {
        return this.additionalExpiringBalance;
    }

    public double getBalance() {
        return this.balance;
    }

    public String getDescription() {
        return this.description;
    }

    public Boolean getGiftTable() {
        return this.giftTable;
    }

    public Boolean getIsCustomerVisible() {
        return this.isCustomerVisible;
    }

    /**
     * Returns the longName field set by setLongName.
     */
    public String getLongname() {
        return this.longName;
    }

    public String getName() {
        return this.name;
    }

    public String getShortName() {
        return this.shortName;
    }

    public String getTinyName() {
        return this.tinyName;
    }

    public long getWalletCode() {
        return this.walletCode;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setAdditionalExpiringBalance(double additionalExpiringBalance) {
        this.additionalExpiringBalance = additionalExpiringBalance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setGiftTable(Boolean giftTable) {
        this.giftTable = giftTable;
    }

    public void setIsCustomerVisible(Boolean isCustomerVisible) {
        this.isCustomerVisible = isCustomerVisible;
    }

    public void setLongName(String longName) {
        this.longName = longName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public void setTinyName(String tinyName) {
        this.tinyName = tinyName;
    }

    public void setWalletCode(long walletCode) {
        this.walletCode = walletCode;
    }


}
