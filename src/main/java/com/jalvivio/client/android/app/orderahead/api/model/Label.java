/*
 * Holds one labelled field definition: its text, a numeric id, a Boolean required flag, a
 * qualification criterion and a validation regular expression kept as text. Keys that no field
 * models can be kept in the additionalProperties map, with one entry per name.
 */
package com.jalvivio.client.android.app.orderahead.api.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Label implements Serializable {
    private String label;

    private long id;

    /**
     * A boxed Boolean, so null (unset) stays distinct from false; unboxing a null value into a
     * boolean throws NullPointerException.
     */
    private Boolean required;

    private String qualificationCriteria;

    private String validationRegex;

    private Map<String, Object> additionalProperties = new HashMap<>();

    public Map<String, Object> getAdditionalProperties() {
        return additionalProperties;
    }

    public long getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public String getQualificationcriteria() {
        return qualificationCriteria;
    }

    public Boolean getRequired() {
        return required;
    }

    public String getValidationregex() {
        return validationRegex;
    }

    /**
     * Adds one entry or overwrites an existing one; a repeated name replaces the earlier value, as
     * HashMap.put does.
     */
    public void setAdditionalProperty(String name, Object value) {
        additionalProperties.put(name, value);
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setQualificationcriteria(String qualificationCriteria) {
        this.qualificationCriteria = qualificationCriteria;
    }

    public void setRequired(Boolean required) {
        this.required = required;
    }

    public void setValidationregex(String validationRegex) {
        this.validationRegex = validationRegex;
    }
}
