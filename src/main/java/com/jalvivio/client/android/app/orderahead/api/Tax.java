/*
 * Pairs a label with a tax amount, both kept as strings.
 */
package com.jalvivio.client.android.app.orderahead.api;

import java.io.Serializable;

public class Tax implements Serializable{
    String label;
    /**
     * The amount is text and must be parsed before any arithmetic.
     */
    String tax;

    public String getLabel() {
        return label;
    }

    public String getTax() {
        return tax;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setTax(String tax) {
        this.tax = tax;
    }
}
