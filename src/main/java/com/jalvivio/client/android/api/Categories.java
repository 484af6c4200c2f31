/*
 * Holds a category's id, name and type as strings; CheckItem keeps a list of these for each line
 * item.
 */
package com.jalvivio.client.android.api;

import java.io.Serializable;

public class Categories implements Serializable{

    private static final long serialVersionUID = 6094610200017593748L;

    /**
     * The type is a free-form string; nothing here limits it to a set of values.
     */
    private String categoryType;

    private String id;

    private String name;

    public String getCategoryType() {
        return this.categoryType;
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public void setCategoryType(String categoryType) {
        this.categoryType = categoryType;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

}
