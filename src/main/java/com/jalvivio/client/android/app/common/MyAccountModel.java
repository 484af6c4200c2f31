/*
 * A plain holder filled through setters and read back through getters. It makes no checks, so
 * every field, the child list included, stays null until its setter is called.
 */
package com.jalvivio.client.android.app.common;

import java.util.List;

/**
 * One wallet balance row of the my-account list, with its expiration lines as children.
 */
public class MyAccountModel {

    private String name;
    private String balance;
    private String walletCode;
    /**
     * The list is stored as the given reference without a copy, so later changes made by the
     * caller show through getMyAccountChildModels.
     */
    private List<MyAccountChildModel> myAccountChildModels;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getWalletCode() {
        return walletCode;
    }

    public void setWalletCode(String walletCode) {
        this.walletCode = walletCode;
    }

    public List<MyAccountChildModel> getMyAccountChildModels() {
        return myAccountChildModels;
    }

    public void setMyAccountChildModels(List<MyAccountChildModel> myAccountChildModels) {
        this.myAccountChildModels = myAccountChildModels;
    }

    /**
     * One expiration line ("5: Expire on dd-MMM-yyyy") under a balance.
     */
    public static class MyAccountChildModel {

        /**
         * Holds the full display text of the line as set; no date is parsed or formatted here.
         */
        private String expiration;

        public String getExpiration() {
            return expiration;
        }

        public void setExpiration(String expiration) {
            this.expiration = expiration;
        }
    }
}
