/*
 * Holds one image record that Gson fills from JSON. Each field is bound to its JSON key by
 * @SerializedName, so renaming a Java field keeps the mapping, while changing an annotation value
 * changes which key fills that field. Plain getters and setters expose every field, and
 * Serializable lets instances be written with Java serialization.
 */
package com.jalvivio.client.android.app.orderahead.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Image implements Serializable
{
    /**
     * Filled from the JSON key "isdefault"; when that key is absent, Gson leaves the primitive at
     * false.
     */
    @SerializedName("isdefault")
    private boolean isDefault;
    @SerializedName("filename")
    private String fileName;
    @SerializedName("description")
    private String description;
    @SerializedName("groupName")
    private String groupName;
    @SerializedName("url")
    private String url;

    public String getDescription()
    {
        return description;
    }

    public String getFileName()
    {
        return fileName;
    }

    public String getGroupName()
    {
        return groupName;
    }

    public boolean getIsDefault()
    {
        return isDefault;
    }

    public String getUrl()
    {
        return url;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }

    public void setGroupName(String groupName)
    {
        this.groupName = groupName;
    }

    public void setIsDefault(boolean isDefault)
    {
        this.isDefault = isDefault;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    @Override
    public String toString()
    {
        // Debug string listing every field; a null field prints as "null".
        return "ClassPojo [isDefault = " + isDefault + ", description = " + description + ", filename = " + fileName + ", groupName = " + groupName + ", url = " + url + "]";
    }
}
