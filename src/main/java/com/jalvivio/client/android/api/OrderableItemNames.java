/*
 * Pairs an item id with a name; instances fill the posOrableItems list of NeedSomethingItems.
 */
package com.jalvivio.client.android.api;

import java.io.Serializable;

public class OrderableItemNames implements Serializable {

    private static final long serialVersionUID = 6311222124835238683L;

    private String itemId;
    private String name;

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
