/*
 * Pairs a CheckItem holding a combo's settings with the list of MenuItem entries that make up the
 * combo.
 */
package com.jalvivio.client.android.api;

import java.io.Serializable;
import java.util.List;

public class ComboItem implements Serializable{

    private static final long serialVersionUID = 682247190438236551L;

    private CheckItem comboItemParams;

    private List<MenuItem> comboMenuItem;

    public CheckItem getComboItemParams() {
        return this.comboItemParams;
    }

    public List<MenuItem> getComboMenuItem() {
        return this.comboMenuItem;
    }

    /**
     * Writes the comboItemParams field that getComboItemParams returns.
     */
    public void setComboItemParems(CheckItem comboItemParams) {
        this.comboItemParams = comboItemParams;
    }

    public void setComboMenuItem(List<MenuItem> comboMenuItem) {
        this.comboMenuItem = comboMenuItem;
    }

}
