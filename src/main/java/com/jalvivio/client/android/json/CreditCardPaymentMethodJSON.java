/*
 * Serializes a CreditCardPaymentMethod into the JSON object a payment request carries, tagged with
 * a fixed method type.
 */
package com.jalvivio.client.android.json;

import com.jalvivio.client.android.api.CreditCardPaymentMethod;

import org.json.JSONException;
import org.json.JSONObject;

public class CreditCardPaymentMethodJSON {

    public static JSONObject toJSON(CreditCardPaymentMethod method) throws JSONException {
        JSONObject json = new JSONObject();
        // The constant "CC" marks this object as a credit card among payment method types; the
        // other fields are copied as they are, and putOpt drops any that are null.
        json.putOpt("paymentMethodType", "CC");
        json.putOpt("cardNumber", method.getCardNumber());
        json.putOpt("cardSecurityCode", method.getCardSecurityCode());
        json.putOpt("cardHolderName", method.getCardHolderName());
        json.putOpt("cardType", method.getCardType());
        json.putOpt("expirationMonth", method.getExpirationMonth());
        json.putOpt("expirationYear", method.getExpirationYear());
        json.putOpt("nickName", method.getNickName());
        json.putOpt("savedCard", method.getSavedCard());
        return json;
    }
}
