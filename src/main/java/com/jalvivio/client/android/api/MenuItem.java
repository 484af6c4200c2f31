/*
 * Holds one CheckItem as its menu item parameters; serializing a MenuItem also requires the held
 * CheckItem to be serializable.
 */
package com.jalvivio.client.android.api;

import java.io.Serializable;

public class MenuItem implements Serializable {

    private static final long serialVersionUID = 8556638516205537788L;

    private CheckItem menuItemParams;

    public CheckItem getMenuItemParams() {
        return menuItemParams;
    }

    public void setMenuItemParams(CheckItem menuItemParams) {
        this.menuItemParams = menuItemParams;
    }
}
