/*
 * Reads a discount or service charge line into a name and a price, both kept as strings.
 * CheckItemJSON uses it for per-item discounts, and DiscountItemJSON wraps it.
 */
package com.jalvivio.client.android.json;

import com.jalvivio.client.android.api.DiscountAndServiceChargeItem;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscountAndServiceChargeItemJSON {

    public static DiscountAndServiceChargeItem fromJSON(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        DiscountAndServiceChargeItem result = new DiscountAndServiceChargeItem();
        result.setName(JSONUtil.optString(json, "name"));
        result.setPrice(JSONUtil.optString(json, "price"));
        return result;
    }
}
