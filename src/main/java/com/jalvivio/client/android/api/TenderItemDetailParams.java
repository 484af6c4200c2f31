/*
 * Serializable name-and-amount pair with the same shape as TenderItem; both fields are strings,
 * stored and returned unchanged.
 */
package com.jalvivio.client.android.api;

import java.io.Serializable;

public class TenderItemDetailParams implements Serializable {

    private static final long serialVersionUID = 8226816894668876337L;

    private String name;
    private String amount;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
