/*
 * Reads a payment configuration, which here carries only the list of accepted card types built by
 * CardTypeEntryJSON.
 */
package com.jalvivio.client.android.json;

import com.jalvivio.client.android.api.CardTypeEntry;
import com.jalvivio.client.android.api.PaymentConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentConfigJSON {

    public static PaymentConfig fromJSON(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        PaymentConfig result = new PaymentConfig();
        JSONArray cardTypes = json.optJSONArray("cardTypes");
        // Without a cardTypes array the list is left unset; two entries, for example, give a
        // two-element list in server order.
        if (cardTypes != null) {
            List<CardTypeEntry> list = new ArrayList<CardTypeEntry>();
            for (int i = 0; i < cardTypes.length(); i++) {
                list.add(CardTypeEntryJSON.fromJSON(cardTypes.getJSONObject(i)));
            }
            result.setCardTypes(list);
        }
        return result;
    }
}
