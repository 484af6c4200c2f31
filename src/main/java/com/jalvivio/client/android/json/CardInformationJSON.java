/*
 * Reads a card entry into a CardInformation holding its printed and masked numbers; it serves both
 * the primary and the additional cards of an account, and null input gives null.
 */
package com.jalvivio.client.android.json;

import com.jalvivio.client.android.api.CardInformation;

import org.json.JSONException;
import org.json.JSONObject;

public class CardInformationJSON {

    public static CardInformation fromJSON(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        CardInformation result = new CardInformation();
        result.setPrintedCardNumber(JSONUtil.optString(json, "printedCardNumber"));
        result.setMaskedCardNumber(JSONUtil.optString(json, "maskedCardNumber"));
        return result;
    }
}
