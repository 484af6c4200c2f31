/*
 * Wraps a discount line: the same object is read by DiscountAndServiceChargeItemJSON, whose
 * result, never null here, becomes the DiscountItem's content.
 */
package com.jalvivio.client.android.json;

import com.jalvivio.client.android.api.DiscountItem;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscountItemJSON {

    public static DiscountItem fromJSON(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        DiscountItem result = new DiscountItem();
        result.setDiscountItem(DiscountAndServiceChargeItemJSON.fromJSON(json));
        return result;
    }
}
