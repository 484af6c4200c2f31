/*
 * Holds the menu item product currently being customized with modifiers, in one eagerly created
 * shared instance. One screen stores it with the setter and another reads it back. The value stays
 * until it is overwritten, and null means nothing is set.
 */
package com.jalvivio.client.android.app.orderahead.helper;

import com.jalvivio.client.android.app.orderahead.api.model.Product;

public class OpenDiningModifierDataHandler {
    private static final OpenDiningModifierDataHandler INSTANCE = new OpenDiningModifierDataHandler();

    private Product selectedMenuItemProduct;

    private OpenDiningModifierDataHandler() {
    }

    public static OpenDiningModifierDataHandler getInstance() {
        return INSTANCE;
    }

    public Product getSelectedMenuItemProduct() {
        return selectedMenuItemProduct;
    }

    public void setSelectedMenuItemProduct(Product selectedMenuItemProduct) {
        this.selectedMenuItemProduct = selectedMenuItemProduct;
    }

}
