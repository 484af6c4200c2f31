/*
 * Serializable selectable entry for an order type: its display name, its position in a list and
 * whether it is currently selected. The constructor sets all three values, and the setters let
 * them change afterwards.
 */
package com.jalvivio.client.android.app.orderahead.api.model;

import java.io.Serializable;

public class ODOrderTypeModel implements Serializable
{
    int position;
    boolean isSelected;
    String orderTypeName;

    public ODOrderTypeModel(String orderTypeName, int position, boolean isSelected)
    {
        this.orderTypeName = orderTypeName;
        this.position = position;
        this.isSelected = isSelected;
    }

    public String getOrderTypeName()
    {
        return orderTypeName;
    }

    public int getPosition()
    {
        return position;
    }

    public boolean isSelected()
    {
        return isSelected;
    }

    public void setOrderTypeName(String orderTypeName)
    {
        this.orderTypeName = orderTypeName;
    }

    public void setPosition(int position)
    {
        this.position = position;
    }

    /**
     * Only this entry's flag changes; clearing the flag on other entries is left to the caller.
     */
    public void setSelected(boolean selected)
    {
        isSelected = selected;
    }


}
