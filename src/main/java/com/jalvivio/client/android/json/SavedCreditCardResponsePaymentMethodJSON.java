/*
 * Reads a saved card from a reply into a SavedCreditCardResponsePaymentMethod. Its text fields,
 * expiry month and year, default flag and nested billing address are each read under their own
 * key. A null object gives null.
 */
package com.jalvivio.client.android.json;

import com.jalvivio.client.android.api.SavedCreditCardResponsePaymentMethod;

import org.json.JSONException;
import org.json.JSONObject;

public class SavedCreditCardResponsePaymentMethodJSON {

    public static SavedCreditCardResponsePaymentMethod fromJSON(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        SavedCreditCardResponsePaymentMethod result = new SavedCreditCardResponsePaymentMethod();
        result.setSavedCardCode(JSONUtil.optString(json, "savedCardCode"));
        result.setLastFour(JSONUtil.optString(json, "lastFour"));
        result.setCardType(JSONUtil.optString(json, "cardType"));
        result.setCardHolderName(JSONUtil.optString(json, "cardHolderName"));
        // Month and year are read as numbers through JSONUtil.optLong, unlike the
        // JSONObject.optLong calls in the other readers.
        result.setExpirationMonth(JSONUtil.optLong(json, "expirationMonth"));
        result.setExpirationYear(JSONUtil.optLong(json, "expirationYear"));
        result.setPayByMobileDefault(JSONUtil.optBoolean(json, "payByMobileDefault"));
        // optJSONObject gives null when "address2" is absent or is not an object, and that null is
        // passed on to Address2JSON.fromJSON.
        result.setAddress2(Address2JSON.fromJSON(json.optJSONObject("address2")));
        return result;
    }
}
