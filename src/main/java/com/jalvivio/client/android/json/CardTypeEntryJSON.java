/*
 * Maps one entry of a payment configuration's cardTypes array to a CardTypeEntry with a string
 * code and label; a null object gives null.
 */
package com.jalvivio.client.android.json;

import com.jalvivio.client.android.api.CardTypeEntry;

import org.json.JSONException;
import org.json.JSONObject;

public class CardTypeEntryJSON {

    public static CardTypeEntry fromJSON(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        CardTypeEntry result = new CardTypeEntry();
        result.setCode(JSONUtil.optString(json, "code"));
        result.setLabel(JSONUtil.optString(json, "label"));
        return result;
    }
}
