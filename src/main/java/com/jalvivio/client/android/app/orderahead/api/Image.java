/*
 * Maps one image entry from JSON through Gson annotations: a default flag, description, file name,
 * group name and url. The accessors read and write the fields as given, and toString prints all
 * five on one line.
 */
package com.jalvivio.client.android.app.orderahead.api;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Image implements Serializable
{
    /**
     * The Gson key "isdefault" is all lowercase, while "groupName" keeps its camel case. Key
     * matching is exact, so JSON containing "isDefault" would not bind to this field.
     */
    @SerializedName("isdefault")
    private boolean isDefault;

    @SerializedName("description")
    private String description;

    @SerializedName("filename")
    private String fileName;

    @SerializedName("groupName")
    private String groupName;

    /**
     * The url
     */
    @SerializedName("url")
    private String url;

    /**
     * 
     * @return The isDefault
     */
    public boolean getIsDefault()
    {
        return isDefault;
    }

    /**
     * 
     * @param isDefault
     *            The isdefault
     */
    public void setIsDefault(boolean isDefault)
    {
        this.isDefault = isDefault;
    }

    /**
     * 
     * @return The description
     */
    public String getDescription()
    {
        return description;
    }

    /**
     * 
     * @param description
     *            The description
     */
    public void setDescription(String description)
    {
        this.description = description;
    }

    /**
     * 
     * @return The filename
     */
    public String getFileName()
    {
        return fileName;
    }

    /**
     * 
     * @param filename
     *            The filename
     */
    public void setFileName(String filename)
    {
        this.fileName = filename;
    }

    /**
     * 
     * @return The groupName
     */
    public String getGroupName()
    {
        return groupName;
    }

    /**
     * 
     * @param groupName
     *            The groupName
     */
    public void setGroupName(String groupName)
    {
        this.groupName = groupName;
    }

    /**
     * 
     * @return The url
     */
    public String getUrl()
    {
        return url;
    }

    /**
     * 
     * @param url
     *            The url
     */
    public void setUrl(String url)
    {
        this.url = url;
    }

    @Override
    public String toString()
    {
        // Null fields print as the text null through string concatenation. For example, an image
        // with isDefault true and only fileName "a.png" set prints as ClassPojo [isDefault = true,
        // description = null, filename = a.png, groupName = null, url = null].
        return "ClassPojo [isDefault = " + isDefault + ", description = " + description + ", filename = " + fileName + ", groupName = " + groupName
                + ", url = " + url + "]";
    }

}
