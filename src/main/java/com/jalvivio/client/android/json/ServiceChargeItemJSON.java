/*
 * Wraps a parsed discount-and-service-charge item in a ServiceChargeItem. A null object gives
 * null.
 */
package com.jalvivio.client.android.json;

import com.jalvivio.client.android.api.ServiceChargeItem;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceChargeItemJSON {

    public static ServiceChargeItem fromJSON(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        ServiceChargeItem result = new ServiceChargeItem();
        // The same JSON object is handed down to DiscountAndServiceChargeItemJSON, not a nested
        // one, so both share one set of keys.
        result.setServiceChargeItem(DiscountAndServiceChargeItemJSON.fromJSON(json));
        return result;
    }
}
