package com.jalvivio.client.android.app.orderahead.api.model;

import java.util.List;

/**
 * One item to add to an Open Dining order: menu item id, quantity, size, notes and chosen options.
 * Items are always sent with force, so the order accepts them at once.
 */
public class AddOdOrderItems {

    private String id;
    private int quantity;
    private String size;
    private String force = "true";
    private String notes;
    private List<OdOrderOptions> options;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getForce() {
        return force;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public List<OdOrderOptions> getOptions() {
        return options;
    }

    public void setOptions(List<OdOrderOptions> options) {
        this.options = options;
    }
}
