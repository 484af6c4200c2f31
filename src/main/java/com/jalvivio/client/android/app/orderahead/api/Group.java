/*
 * Wraps a list of Item objects. The getter returns the stored list itself, the setter stores the
 * caller's list without copying it, and the list is null until set.
 */
package com.jalvivio.client.android.app.orderahead.api;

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
