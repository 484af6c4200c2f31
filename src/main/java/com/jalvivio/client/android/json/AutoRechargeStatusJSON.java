/*
 * Reads auto-recharge settings: an enrolled flag, the amount and threshold kept as strings, and
 * the saved card through SavedCreditCardResponsePaymentMethodJSON.
 */
package com.jalvivio.client.android.json;

import com.jalvivio.client.android.api.AutoRechargeStatus;

import org.json.JSONException;
import org.json.JSONObject;

public class AutoRechargeStatusJSON {

    public static AutoRechargeStatus fromJSON(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        AutoRechargeStatus result = new AutoRechargeStatus();
        // A missing enrolled key reads as false through org.json's optBoolean.
        result.setEnrolled(json.optBoolean("enrolled"));
        result.setAmount(JSONUtil.optString(json, "amount"));
        result.setThreshold(JSONUtil.optString(json, "threshold"));
        result.setSavedCard(SavedCreditCardResponsePaymentMethodJSON.fromJSON(json.optJSONObject("savedCard")));
        return result;
    }
}
