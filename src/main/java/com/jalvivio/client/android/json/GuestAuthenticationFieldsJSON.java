/*
 * Serializes the credentials a guest signs in with into one JSON object; the fields argument must
 * not be null.
 */
package com.jalvivio.client.android.json;

import com.jalvivio.client.android.api.GuestAuthenticationFields;

import org.json.JSONException;
import org.json.JSONObject;

public class GuestAuthenticationFieldsJSON {

    public static JSONObject toJSON(GuestAuthenticationFields fields) throws JSONException {
        JSONObject json = new JSONObject();
        // Each field is optional because putOpt drops nulls, so a username-and-password login and
        // a card-number login produce different key sets.
        json.putOpt("username", fields.getUsername());
        json.putOpt("password", fields.getPassword());
        json.putOpt("printedCardNumber", fields.getPrintedCardNumber());
        json.putOpt("registrationCode", fields.getRegistrationCode());
        json.putOpt("externalIdentifier", fields.getExternalIdentifier());
        json.putOpt("externalAccountCode", fields.getExternalAccountCode());
        json.putOpt("externalAccessToken", fields.getExternalAccessToken());
        return json;
    }
}
