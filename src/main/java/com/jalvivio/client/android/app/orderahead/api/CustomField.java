/*
 * Describes one custom field: a numeric id, label, scope, required flag, validation pattern,
 * qualification text and current value. A map holds extra properties that have no field of their
 * own. Getters return the stored values, and setAdditionalProperty adds entries to that map, which
 * starts empty rather than null.
 */
package com.jalvivio.client.android.app.orderahead.api;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class CustomField implements Serializable {
    /**
     * The map is created at construction, so setAdditionalProperty never meets null. Because it is
     * a HashMap, a repeated name overwrites the earlier value, null names and values are accepted,
     * and iteration order is not fixed.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    private long id;

    private String label;

    private String qualificationCriteria;

    /**
     * This Boolean wrapper is null when never set. Unboxing it to a primitive boolean then throws
     * a NullPointerException.
     */
    private Boolean required;

    private String scope;

    /**
     * The pattern is stored only as text. Nothing in this class compiles it or applies it to
     * value.
     */
    private String validationRegex;

    private String value;

    /**
     * @return additional prop.
     */
    public Map<String, Object> getAdditionalProperties() {
        // Returns the live map, so changes made through it alter this object's extra properties.
        return additionalProperties;
    }

    /**
     * @return id
     */
    public long getId() {
        return id;
    }

    /**
     * @return label
     */
    public String getLabel() {
        return label;
    }

    /**
     * @return qualificationCriteria
     */
    public String getQualificationCriteria() {
        return qualificationCriteria;
    }

    /**
     * @return required
     */
    public Boolean getRequired() {
        return required;
    }

    /**
     * @return scope
     */
    public String getScope() {
        return scope;
    }

    /**
     * @return regex
     */
    public String getValidationRegex() {
        return validationRegex;
    }

    /**
     * @return value
     */
    public String getValue() {
        return value;
    }

    /**
     * @param name
     * @param value
     */
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    /**
     * @param id
     */
    public void setId(long id) {
        this.id = id;
    }

    /**
     * @param label
     */
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * @param qualificationCriteria
     */
    public void setQualificationCriteria(String qualificationCriteria) {
        this.qualificationCriteria = qualificationCriteria;
    }

    /**
     * @param required
     */
    public void setRequired(Boolean required) {
        this.required = required;
    }

    /**
     * @param scope
     */
    public void setScope(String scope) {
        this.scope = scope;
    }

    /**
     * @param regex
     */
    public void setValidationRegex(String regex) {
        this.validationRegex = regex;
    }

    /**
     * @param value
     */
    public void setValue(String value) {
        this.value = value;
    }
}
