/*
 * Maps one image object to an Image, reading each key with the org.json opt getters, so a missing
 * key gives an empty string or false instead of an exception.
 */
package com.jalvivio.client.android.app.orderahead.api.json;

import com.jalvivio.client.android.app.orderahead.api.model.Image;

import org.json.JSONObject;

/**
 * One menu image: {groupname, filename, description, isdefault, url}.
 */
public class ImageJSON {

    public static Image fromJSON(JSONObject json) {
        Image image = new Image();
        image.setGroupName(json.optString("groupname"));
        image.setFileName(json.optString("filename"));
        image.setDescription(json.optString("description"));
        image.setIsDefault(json.optBoolean("isdefault"));
        image.setUrl(json.optString("url"));
        return image;
    }
}
