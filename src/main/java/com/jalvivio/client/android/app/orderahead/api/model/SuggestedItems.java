/*
 * Holds one suggested item as three strings, a group name, an item name and an item id, each null
 * until its setter runs; being Serializable, it can be written inside serialized object graphs.
 */
package com.jalvivio.client.android.app.orderahead.api.model;

import java.io.Serializable;

public class SuggestedItems implements Serializable {

    String groupName ;
    String itemName ;
    String itemId ;

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }
}
