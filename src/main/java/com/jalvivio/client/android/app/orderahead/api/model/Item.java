/*
 * Plain Serializable holder for a product line: a name, a numeric id, a short description, a cost
 * kept as text and three quantity counts. Each is set and read through a paired accessor, with no
 * checks linking one to another.
 */
package com.jalvivio.client.android.app.orderahead.api.model;

import java.io.Serializable;

public class Item implements Serializable {
    private String name;
    private long id;
    private String shortDescription;
    /**
     * Cost is stored as a String, so any arithmetic needs the caller to parse it, and nothing here
     * checks the text.
     */
    private String cost;
    /**
     * No code here keeps minQuantity at or below maxQuantity, or keeps totalQuantity between them;
     * callers must keep that rule themselves.
     */
    private long minQuantity;
    private long maxQuantity;
    private long totalQuantity;

    public String getCost() {
        return cost;
    }

    public long getId() {
        return id;
    }

    public long getMaxQuantity() {
        return maxQuantity;
    }

    public long getMinQuantity() {
        return minQuantity;
    }

    public String getName() {
        return name;
    }

    public String getShortDescirption() {
        return shortDescription;
    }

    public long getTotalQuantity() {
        return totalQuantity;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setMaxQuantity(long maxQuantity) {
        this.maxQuantity = maxQuantity;
    }

    public void setMinQuantity(long minQuantity) {
        this.minQuantity = minQuantity;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setShortDescirption(String shortDescuri) {
        this.shortDescription = shortDescuri;
    }

    public void setTotalQuantity(long totalQuantity) {
        this.totalQuantity = totalQuantity;
    }

}
