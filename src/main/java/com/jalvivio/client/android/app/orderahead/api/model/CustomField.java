/*
 * Describes one configurable field: its label, scope, qualification criteria, validation pattern
 * and current value, plus a map for any extra properties. All state goes through plain accessors.
 * The map is created together with the object, and no code here replaces it.
 */
package com.jalvivio.client.android.app.orderahead.api.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class CustomField implements Serializable
{

    private long id;

    private String label;

    private String qualificationCriteria;

    /**
     * Boxed, so it may be null when never set. Unboxing getRequired() in a boolean test then
     * throws NullPointerException.
     */
    private Boolean required;

    private String scope;

    /**
     * Held only as a pattern string; nothing in this class applies it to value.
     */
    private String validationRegex;

    private String value;

    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public Map<String, Object> getAdditionalProperties()
    {
        // Returns the live map rather than a copy, so changes made by callers alter this object's
        // extra properties.
        return this.additionalProperties;
    }

    public long getId()
    {
        return id;
    }

    public String getLabel()
    {
        return label;
    }

    public String getQualificationCriteria()
    {
        return qualificationCriteria;
    }

    public Boolean getRequired()
    {
        return required;
    }

    public String getScope()
    {
        return scope;
    }

    public String getValidationRegex()
    {
        return validationRegex;
    }

    public String getValue()
    {
        return value;
    }

    public void setAdditionalProperty(String name, Object value)
    {
        // Puts into the HashMap. A repeated name overwrites the earlier value, and a null name is
        // accepted as a key.
        this.additionalProperties.put(name, value);
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public void setQualificationCriteria(String qualificationCriteria)
    {
        this.qualificationCriteria = qualificationCriteria;
    }

    public void setRequired(Boolean required)
    {
        this.required = required;
    }

    public void setScope(String scope)
    {
        this.scope = scope;
    }

    public void setValidationRegex(String validationRegex)
    {
        this.validationRegex = validationRegex;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

}
