/*
 * Groups orderable items under a category id and a name; JalvivioAPI.getOrderItems returns a list
 * of these.
 */
package com.jalvivio.client.android.api;

import java.io.Serializable;
import java.util.List;

public class NeedSomethingItems implements Serializable {

    private static final long serialVersionUID = 592684564535078635L;

    private String categoryId;
    private String name;
    private List<OrderableItemNames> posOrableItems;

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * posOrableItems has a setter but no getter, so code outside this class cannot read the list
     * back through it.
     */
    public void setPosOrableItems(List<OrderableItemNames> posOrableItems) {
        this.posOrableItems = posOrableItems;
    }
}
