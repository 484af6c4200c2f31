/*
 * Serializable pair of lists: the account's Transactions and its WalletInfo entries, each stored
 * by reference through its setter.
 */
package com.jalvivio.client.android.api;

import java.io.Serializable;
import java.util.List;

public class TransactionHistory implements Serializable {

    private static final long serialVersionUID = 5873328614100593247L;

    private List<Transactions> transactions;
    private List<WalletInfo> walletInfo;

    /**
     * Writes the same field as setTransactions, so whichever of the two is called last decides the
     * list.
     */
    public void setTransactionHistoryDetails(List<Transactions> transactions) {
        this.transactions = transactions;
    }

    public List<Transactions> getTransactions() {
        return transactions;
    }

    public void setTransactions(List<Transactions> transactions) {
        this.transactions = transactions;
    }

    public List<WalletInfo> getWalletInfo() {
        return walletInfo;
    }

    public void setWalletInfo(List<WalletInfo> walletInfo) {
        this.walletInfo = walletInfo;
    }
}
