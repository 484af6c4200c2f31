/*
 * Serializable pair of a tender name and its amount; the amount stays a string, so no parsing or
 * rounding happens here.
 */
package com.jalvivio.client.android.api;

import java.io.Serializable;

public class TenderItem implements Serializable {

    private static final long serialVersionUID = 5441515220309116182L;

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
