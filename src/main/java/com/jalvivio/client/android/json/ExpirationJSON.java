/*
 * Reads one expiration of a balance: the amount as a BigDecimal and the expiration date through
 * JSONUtil.optDate. A null object gives null.
 */
package com.jalvivio.client.android.json;

import com.jalvivio.client.android.api.Expiration;

import org.json.JSONException;
import org.json.JSONObject;

public class ExpirationJSON {

    public static Expiration fromJSON(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        Expiration result = new Expiration();
        result.setAmount(JSONUtil.optBigDecimal(json, "amount"));
        result.setExpirationDate(JSONUtil.optDate(json, "expirationDate"));
        return result;
    }
}
