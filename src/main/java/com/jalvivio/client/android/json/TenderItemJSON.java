/*
 * Reads one tender line, a name and an amount, into a TenderItem. A null object gives null.
 */
package com.jalvivio.client.android.json;

import com.jalvivio.client.android.api.TenderItem;

import org.json.JSONException;
import org.json.JSONObject;

public class TenderItemJSON {

    public static TenderItem fromJSON(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        TenderItem result = new TenderItem();
        result.setName(JSONUtil.optString(json, "name"));
        // The amount stays a string as received. It is not parsed into a number.
        result.setAmount(JSONUtil.optString(json, "amount"));
        return result;
    }
}
