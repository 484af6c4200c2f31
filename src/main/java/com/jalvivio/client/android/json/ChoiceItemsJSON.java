/*
 * Reads one choice into a ChoiceItems. The numeric code uses org.json's optLong, so a missing code
 * becomes 0, while label and value go through JSONUtil.
 */
package com.jalvivio.client.android.json;

import com.jalvivio.client.android.api.ChoiceItems;

import org.json.JSONException;
import org.json.JSONObject;

public class ChoiceItemsJSON {

    public static ChoiceItems fromJSON(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        ChoiceItems result = new ChoiceItems();
        result.setCode(json.optLong("code"));
        result.setLabel(JSONUtil.optString(json, "label"));
        result.setValue(JSONUtil.optString(json, "value"));
        return result;
    }
}
