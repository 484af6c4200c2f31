/*
 * Base enrollment field with a name, label, type and required flag. The entry and selection
 * subclasses use its copy constructor to take over a plain field's values.
 */
package com.jalvivio.client.android.api;

import java.io.Serializable;

public class EnrollmentConfigField implements Serializable {

    private static final long serialVersionUID = 3484589686955327657L;

    private String field;
    private String label;
    private String type;
    private Boolean required;

    public EnrollmentConfigField() {
    }

    public EnrollmentConfigField(EnrollmentConfigField other) {
        // Copies references only; the strings and the Boolean are immutable, so the copy and the
        // source can't affect each other.
        this.field = other.field;
        this.label = other.label;
        this.type = other.type;
        this.required = other.required;
    }

    public boolean isRequired() {
        // A null flag reads as not required.
        return Boolean.TRUE.equals(required);
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setRequired(Boolean required) {
        this.required = required;
    }
}
