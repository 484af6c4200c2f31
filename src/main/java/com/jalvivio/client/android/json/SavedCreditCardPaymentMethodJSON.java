/*
 * Writes a saved-card payment as JSON: the fixed type "SAVED_CC" plus the card's code and last
 * four digits. putOpt leaves out either of those two keys when it is null.
 */
package com.jalvivio.client.android.json;

import com.jalvivio.client.android.api.SavedCreditCardPaymentMethod;

import org.json.JSONException;
import org.json.JSONObject;

public class SavedCreditCardPaymentMethodJSON {

    public static JSONObject toJSON(SavedCreditCardPaymentMethod method) throws JSONException {
        JSONObject json = new JSONObject();
        json.putOpt("paymentMethodType", "SAVED_CC");
        json.putOpt("savedCardCode", method.getSavedCardCode());
        json.putOpt("lastFour", method.getLastFour());
        return json;
    }
}
