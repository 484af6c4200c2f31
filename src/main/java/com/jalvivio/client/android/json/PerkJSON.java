/*
 * Builds a Perk from a JSON object by reading a numeric code and a text label. A null object gives
 * null.
 */
package com.jalvivio.client.android.json;

import com.jalvivio.client.android.api.Perk;

import org.json.JSONException;
import org.json.JSONObject;

public class PerkJSON {

    public static Perk fromJSON(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        Perk result = new Perk();
        // optLong gives 0 when "code" is absent or is not a number.
        result.setCode(json.optLong("code"));
        result.setLabel(JSONUtil.optString(json, "label"));
        return result;
    }
}
