/*
 * Mutable holder for one name string, set in the constructor and replaceable through setName.
 */
package com.jalvivio.client.android.app.orderahead.helper;

public class CateringDetailsItemObjects {
    private String name;

    public CateringDetailsItemObjects(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
