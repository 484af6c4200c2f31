package com.jalvivio.client.android.json;

import com.jalvivio.client.android.api.StoredValuePaymentMethod;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes a stored-value payment as JSON that holds only the fixed type "STORED_VALUE". The method
 * object is never read.
 */
public class StoredValuePaymentMethodJSON {

    public static JSONObject toJSON(StoredValuePaymentMethod method) throws JSONException {
        JSONObject json = new JSONObject();
        json.putOpt("paymentMethodType", "STORED_VALUE");
        return json;
    }
}
