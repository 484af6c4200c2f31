/*
 * Gson model for a label attached to a menu item: a code, a display name and a list of Image
 * records, each bound to its JSON key by @SerializedName.
 */
package com.jalvivio.client.android.app.orderahead.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class MenuItemLabel implements Serializable {
    @SerializedName("code")
    private String code;

    @SerializedName("images")
    private List<Image> images;

    @SerializedName("name")
    private String name;

    public String getCode() {
        return code;
    }

    public List<Image> getImages() {
        return images;
    }

    public String getName() {
        return name;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setImages(List<Image> images) {
        this.images = images;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // images prints through List.toString, which in turn calls each Image's toString.
        return "ClassPojo [name = " + name + ", images = " + images + ", code = " + code + "]";
    }
}
