/*
 * Serializable line holding a name, a quantity, special instructions and a total cost. totalCost
 * is a long stored as given and is not computed from quantity, so keeping the two consistent is up
 * to the caller.
 */
package com.jalvivio.client.android.app.orderahead.api.model;

import java.io.Serializable;

public class Products implements Serializable {
    private String name;
    private long quantity;
    private String specialInstructions;
    private long totalCost;

    public String getName() {
        return name;
    }

    public long getQuantity() {
        return quantity;
    }

    public String getSpecialInstructions() {
        return specialInstructions;
    }

    public long getTotalCost() {
        return totalCost;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setQuantity(long quantity) {
        this.quantity = quantity;
    }

    public void setSpecialInstructions(String specialInstructions) {
        this.specialInstructions = specialInstructions;
    }

    public void setTotalCost(long totalCost) {
        this.totalCost = totalCost;
    }
}
