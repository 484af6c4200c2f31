/*
 * Serializable holder for a single DiscountAndServiceChargeItem; the getter returns exactly what
 * the setter stored, which is null until set.
 */
package com.jalvivio.client.android.api;

import java.io.Serializable;

public class ServiceChargeItem implements Serializable {

    private static final long serialVersionUID = 6395297650220231732L;

    private DiscountAndServiceChargeItem serviceChargeItem;

    public DiscountAndServiceChargeItem getServiceChargeItem() {
        return serviceChargeItem;
    }

    public void setServiceChargeItem(DiscountAndServiceChargeItem serviceChargeItem) {
        this.serviceChargeItem = serviceChargeItem;
    }
}
