/*
 * Reads a check's header into a HeaderInfo with the check number and table number, both kept as
 * strings. A null object gives null.
 */
package com.jalvivio.client.android.json;

import com.jalvivio.client.android.api.HeaderInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class HeaderInfoJSON {

    public static HeaderInfo fromJSON(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        HeaderInfo result = new HeaderInfo();
        result.setNumber(JSONUtil.optString(json, "number"));
        result.setTableNumber(JSONUtil.optString(json, "tableNumber"));
        return result;
    }
}
