/*
 * Reads a check-in reply into a CheckinReply of five strings: the short and printed card numbers,
 * an expiration time left unparsed, and the store code and name. A null object gives null.
 */
package com.jalvivio.client.android.json;

import com.jalvivio.client.android.api.CheckinReply;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckinReplyJSON {

    public static CheckinReply fromJSON(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        CheckinReply result = new CheckinReply();
        result.setShortCardNumber(JSONUtil.optString(json, "shortCardNumber"));
        result.setExpirationTime(JSONUtil.optString(json, "expirationTime"));
        result.setStoreCode(JSONUtil.optString(json, "storeCode"));
        result.setStoreName(JSONUtil.optString(json, "storeName"));
        result.setPrintedCardNumber(JSONUtil.optString(json, "printedCardNumber"));
        return result;
    }
}
