/*
 * Reads a Style's code and label from JSON, with the code read as text. A null object gives null.
 * Unlike its neighbours, it declares no JSONException.
 */
package com.jalvivio.client.android.json;

import com.jalvivio.client.android.api.Style;

import org.json.JSONObject;

public class StylesJSON {

    public static Style fromJSON(JSONObject json) {
        if (json == null) {
            return null;
        }
        Style result = new Style();
        result.setCode(JSONUtil.optString(json, "code"));
        result.setLabel(JSONUtil.optString(json, "label"));
        return result;
    }
}
