/*
 * Serializable record of one transaction: its date-time and type as strings, plus one
 * TransactionHistoryDetail per wallet line; TransactionHistory keeps a list of these.
 */
package com.jalvivio.client.android.api;

import java.io.Serializable;
import java.util.List;

public class Transactions implements Serializable {

    private static final long serialVersionUID = 3691460086192502869L;

    private String datetime;
    private String transactionType;
    /**
     * Null until setTransactionsList runs, and the setter keeps the list reference it is given.
     */
    private List<TransactionHistoryDetail> transactionsList;

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }

    public List<TransactionHistoryDetail> getTransactionsList() {
        return transactionsList;
    }

    public void setTransactionsList(List<TransactionHistoryDetail> transactionsList) {
        this.transactionsList = transactionsList;
    }
}
