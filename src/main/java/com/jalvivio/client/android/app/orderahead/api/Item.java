/*
 * Holds one item: its id, name and short description, a cost kept as text, and minimum, maximum
 * and total quantities as longs. The accessors store and return values without checking that the
 * total lies between the minimum and maximum.
 */
package com.jalvivio.client.android.app.orderahead.api;

import java.io.Serializable;

public class Item implements Serializable
{
    private String cost;

    private long id;

    /**
     * The quantities are 0 when never set. For example, a maxQuantity left at 0 cannot be told
     * apart from a real maximum of 0.
     */
    private long maxQuantity;

    private long minQuantity;

    private String name;

    private String shortDescription;

    private long totalQuantity;

    public String getCost()
    {
        return cost;
    }

    public long getId()
    {
        return id;
    }

    public long getMaxQuantity()
    {
        return maxQuantity;
    }

    public long getMinQuantity()
    {
        return minQuantity;
    }

    public String getName()
    {
        return name;
    }

    /**
     * The accessor pair for shortDescription is named getShortDescirption and setShortDescirption,
     * and callers must use those exact names.
     */
    public String getShortDescirption()
    {
        return shortDescription;
    }

    public long getTotalQuantity()
    {
        return totalQuantity;
    }

    public void setCost(String cost)
    {
        this.cost = cost;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public void setMaxQuantity(long maxquantity)
    {
        this.maxQuantity = maxquantity;
    }

    public void setMinQuantity(long minquantity)
    {
        this.minQuantity = minquantity;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setShortDescirption(String shortdescription)
    {
        this.shortDescription = shortdescription;
    }

    public void setTotalQuantity(long totalquantity)
    {
        this.totalQuantity = totalquantity;
    }
}
