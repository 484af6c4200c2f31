/*
 * Serializable image entry for a menu, holding the same kinds of values as Image but with no Gson
 * annotations. If Gson fills it, the field names must match the JSON keys exactly.
 */
package com.jalvivio.client.android.app.orderahead.api.model;

import java.io.Serializable;

public class MenuImage implements Serializable
{
    String description;
    String fileName;
    String groupName;
    /**
     * isDefault is a String here, unlike the boolean in Image, so callers must compare the text
     * rather than test a flag.
     */
    String isDefault;
    String url;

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

    public String getIsDefault()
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

    public void setIsDefault(String isDefault)
    {
        this.isDefault = isDefault;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }
}
