/*
 * Wraps a single list of Item entries, storing and returning the caller's list by reference.
 */
package com.jalvivio.client.android.app.orderahead.api.model;

import java.io.Serializable;
import java.util.List;

public class Group implements Serializable {
    List<Item> groupItems;

    public List<Item> getGroupItems() {
        return groupItems;
    }

    public void setGroupItems(List<Item> groupItems) {
        this.groupItems = groupItems;
    }
}
