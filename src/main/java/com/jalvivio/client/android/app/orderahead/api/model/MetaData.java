/*
 * Serializable key and value pair of Strings; both start as null and are set independently through
 * their accessors.
 */
package com.jalvivio.client.android.app.orderahead.api.model;

import java.io.Serializable;

public class MetaData implements Serializable {
    private String value;
    private String key;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
