/*
 * Serializable holder for one coupon on an order. The setters fill code, name, restaurant, the two
 * flags, percent, order type and id, and the discount amount is the only value that has a getter.
 */
package com.jalvivio.client.android.app.orderahead.api.model;

import java.io.Serializable;

/**
 * An Open Dining coupon active on an order.
 */
public class Coupon implements Serializable {

    private String code;
    private String name;
    private String restaurant;
    private boolean active;
    private boolean autoApply;
    private double percent;
    private String orderType;
    private String id;
    /**
     * discount is read and written through the only getter and setter pair. percent is stored
     * separately, and nothing here derives one from the other.
     */
    private double discount;

    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRestaurant(String restaurant) {
        this.restaurant = restaurant;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setAutoApply(boolean autoApply) {
        this.autoApply = autoApply;
    }

    public void setPercent(double percent) {
        this.percent = percent;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }
}
