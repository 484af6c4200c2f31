/*
 * A Serializable bean with a name and a price, with the price kept as text; DiscountItem wraps
 * one.
 */
package com.jalvivio.client.android.api;

import java.io.Serializable;

public class DiscountAndServiceChargeItem implements Serializable {

    /**
     * Fixed, so stored objects still read after the class is recompiled.
     */
    private static final long serialVersionUID = 1802545389519413658L;

    private String name;
    private String price;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
