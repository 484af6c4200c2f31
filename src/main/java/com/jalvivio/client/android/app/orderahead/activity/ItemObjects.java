/*
 * Pairs a name with an int photo value. Only the name constructor exists, so photo stays 0 until
 * setPhoto is called.
 */
package com.jalvivio.client.android.app.orderahead.activity;

public class ItemObjects {
    private String name;
    private int photo;

    public ItemObjects(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getPhoto() {
        return photo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoto(int photo) {
        this.photo = photo;
    }
}
