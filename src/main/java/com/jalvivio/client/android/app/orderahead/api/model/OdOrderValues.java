/*
 * Describes one chosen value: a level and a name, both starting as empty strings rather than null,
 * and an int quantity that starts at 0.
 */
package com.jalvivio.client.android.app.orderahead.api.model;

public class OdOrderValues {
    private String level = "";
    private String name = "";
    private int quantity;

    public String getLevel() {
        return level;
    }

    public String getName() {
        return name;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

}
