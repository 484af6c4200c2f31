/*
 * Maps a field description from JSON through Gson annotations into an id, a required flag, a label
 * and a maximum length. The accessors read and write the fields with no checks.
 */
package com.jalvivio.client.android.app.orderahead.api;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Field implements Serializable
{
    /**
     * Gson reads and writes this id under the JSON key "is", not "id". A payload that carries only
     * "id" therefore leaves it at 0.
     */
    @SerializedName("is")
    private long id;

    @SerializedName("isrequired")
    private boolean required;

    @SerializedName("label")
    private String label;

    /**
     * Bound to the lowercase key "maxlength". If that key is absent, the value stays 0.
     */
    @SerializedName("maxlength")
    private long maxLength;

    /**
     * 
     * @return id
     */
    public long getId()
    {
        return id;
    }

    /**
     * 
     * @param id
     *            id
     */
    public void setId(long id)
    {
        this.id = id;
    }

    /**
     * 
     * @return isrequired
     */
    public boolean isRequired()
    {
        return required;
    }

    /**
     * 
     * @param required
     *            isrequired
     */
    public void setRequired(boolean required)
    {
        this.required = required;
    }

    /**
     * 
     * @return label
     */
    public String getLabel()
    {
        return label;
    }

    /**
     * 
     * @param label
     *            label
     */
    public void setLabel(String label)
    {
        this.label = label;
    }

    /**
     * 
     * @return maxlength
     */
    public long getMaxLength()
    {
        return maxLength;
    }

    /**
     * 
     * @param maxLength
     *            maxlength
     */
    public void setMaxLength(long maxLength)
    {
        this.maxLength = maxLength;
    }

}
