/*
 * Writes a points payment as JSON that holds only the fixed type "POINTS". The method object
 * passed in is never read.
 */
package com.jalvivio.client.android.json;

import com.jalvivio.client.android.api.PointsPaymentMethod;

import org.json.JSONException;
import org.json.JSONObject;

public class PointsPaymentMethodJSON {

    public static JSONObject toJSON(PointsPaymentMethod method) throws JSONException {
        JSONObject json = new JSONObject();
        json.putOpt("paymentMethodType", "POINTS");
        return json;
    }
}
