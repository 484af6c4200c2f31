/*
 * Groups a list of OdOrderValues under a String key. The key starts as an empty string, while the
 * value list stays null until it is set.
 */
package com.jalvivio.client.android.app.orderahead.api.model;

import java.util.List;

public class OdOrderOptions {
    private String key = "";
    private List<OdOrderValues> value;

    public String getKey() {
        return key;
    }

    public List<OdOrderValues> getValue() {
        return value;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(List<OdOrderValues> value) {
        this.value = value;
    }

}
