/*
 * Reads one authentication method: its type, two lists of field names and a confirmation flag.
 */
package com.jalvivio.client.android.json;

import com.jalvivio.client.android.api.AuthenticationMethod;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticationMethodJSON {

    public static AuthenticationMethod fromJSON(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        AuthenticationMethod method = new AuthenticationMethod();
        method.setType(JSONUtil.optString(json, "type"));
        // Both field lists are always non-null, because a missing array becomes an empty list.
        method.setRequiredFields(strings(json.optJSONArray("requiredFields")));
        method.setOptionalFields(strings(json.optJSONArray("optionalFields")));
        // org.json's optBoolean gives false when the key is missing.
        method.setConfirmationRequired(json.optBoolean("confirmationRequired"));
        return method;
    }

    private static List<String> strings(JSONArray array) throws JSONException {
        List<String> list = new ArrayList<String>();
        // The null check sits in the loop condition, so a null array runs zero times; for example,
        // ["email","phone"] gives a two-element list in that order.
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }
}
