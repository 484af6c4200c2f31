/*
 * Describes one input field by name, type and label, whether it is mandatory, and its minimum and
 * maximum length. Nothing here enforces the lengths, so a caller validating input must compare
 * against getMinLength and getMaxLength itself. For example, a 3-character value fails when
 * minLength is 4.
 */
package com.jalvivio.client.android.app.orderahead.api;

import java.io.Serializable;

public class Fields implements Serializable {
    private String name;

    private String type;

    private boolean mandatory;

    private String label;

    /**
     * Both lengths are 0 when never set.
     */
    private long maxLength;

    private long minLength;

    public String getLabel() {
        return label;
    }

    public long getMaxLength() {
        return maxLength;
    }

    public long getMinLength() {
        return minLength;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

    public void setMaxLength(long maxLength) {
        this.maxLength = maxLength;
    }

    public void setMinLength(long minLength) {
        this.minLength = minLength;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

}
