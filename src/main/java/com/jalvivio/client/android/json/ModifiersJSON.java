/*
 * Reads one modifier of a check line into a Modifiers with a name and a price, both strings;
 * CheckItemJSON builds its modifiers list from it.
 */
package com.jalvivio.client.android.json;

import com.jalvivio.client.android.api.Modifiers;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifiersJSON {

    public static Modifiers fromJSON(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        Modifiers result = new Modifiers();
        result.setName(JSONUtil.optString(json, "name"));
        result.setPrice(JSONUtil.optString(json, "price"));
        return result;
    }
}
