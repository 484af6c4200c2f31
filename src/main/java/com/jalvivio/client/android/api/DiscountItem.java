/*
 * Wraps one DiscountAndServiceChargeItem so that Items can hold a discount. The inner item is null
 * until set and is serialized with the wrapper.
 */
package com.jalvivio.client.android.api;

import java.io.Serializable;

public class DiscountItem implements Serializable {

    private static final long serialVersionUID = 3563250568908139602L;

    private DiscountAndServiceChargeItem discountItem;

    public DiscountAndServiceChargeItem getDiscountItem() {
        return discountItem;
    }

    public void setDiscountItem(DiscountAndServiceChargeItem discountItem) {
        this.discountItem = discountItem;
    }
}
