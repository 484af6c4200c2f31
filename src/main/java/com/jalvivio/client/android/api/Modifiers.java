/*
 * Holds a name and a price for one modifier; price is a String, so callers parse it before any
 * arithmetic.
 */
package com.jalvivio.client.android.api;

import java.io.Serializable;

public class Modifiers implements Serializable {

    private static final long serialVersionUID = 7979085943679440828L;

    private String name;
    private String price;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
