/*
 * Pairs a field id with a value, both Strings, and prints them through toString.
 */
package com.jalvivio.client.android.app.orderahead.api.model;

import java.io.Serializable;

public class BasketCustomField implements Serializable {
    private String fieldId;

    private String value;

    public String getFieldId() {
        return fieldId;
    }

    public String getValue() {
        return value;
    }

    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        // The labels are lowercase. For example, fieldId "3" with value "x" prints as ClassPojo
        // [fieldid = 3, value = x].
        return "ClassPojo [fieldid = " + fieldId + ", value = " + value + "]";
    }
}
