/*
 * Holds one chosen option: ids, name, cost, quantity, indent and metric as Strings, plus a list of
 * BasketCustomField entries. The accessors read and write the fields without conversion, and
 * toString prints every field, including the nested list.
 */
package com.jalvivio.client.android.app.orderahead.api.model;

import java.io.Serializable;
import java.util.List;

public class Choice implements Serializable
{
    private String id;

    private List<BasketCustomField> basketCustomFields;

    private String indent;

    private String metric;

    private String name;

    private String optionId;

    private String cost;

    /**
     * quantity and cost are text. Values such as "2" and "1.50" must be parsed before any
     * arithmetic.
     */
    private String quantity;

    public List<BasketCustomField> getBasketCustomFields()
    {
        return basketCustomFields;
    }

    public String getCost()
    {
        return cost;
    }

    public String getId()
    {
        return id;
    }

    public String getIndent()
    {
        return indent;
    }

    public String getMetric()
    {
        return metric;
    }

    public String getName()
    {
        return name;
    }

    public String getOptionId()
    {
        return optionId;
    }

    public String getQuantity()
    {
        return quantity;
    }

    public void setBasketCustomFields(List<BasketCustomField> basketCustomFields)
    {
        this.basketCustomFields = basketCustomFields;
    }

    public void setCost(String cost)
    {
        this.cost = cost;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public void setIndent(String indent)
    {
        this.indent = indent;
    }

    public void setMetric(String metric)
    {
        this.metric = metric;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setOptionId(String optionId)
    {
        this.optionId = optionId;
    }

    public void setQuantity(String quantity)
    {
        this.quantity = quantity;
    }

    @Override
    public String toString()
    {
        // The list prints through List.toString, which calls each entry's toString, for example
        // customfields = [ClassPojo [fieldid = 3, value = x]]. A null list or a null field prints
        // as null.
        return "ClassPojo [id = " + id + ", customfields = " + basketCustomFields + ", indent = " + indent + ", metric = " + metric + ", name = "
                + name + ", optionid = " + optionId + ", cost = " + cost + ", quantity = " + quantity + "]";
    }

}
