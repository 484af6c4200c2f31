/*
 * Reads a user's profile into UserInformation. It keeps the "fields" object both as parsed
 * UserFields and as separate first, middle and last names, then adds the primary card through
 * CardInformationJSON.fromJSON. A null object gives null.
 */
package com.jalvivio.client.android.json;

import com.jalvivio.client.android.api.UserInformation;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInformationJSON {

    public static UserInformation fromJSON(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        UserInformation result = new UserInformation();
        result.setFields(UserFieldsJSON.fromJSON(json.optJSONObject("fields")));
        result.setPrimaryCard(CardInformationJSON.fromJSON(json.optJSONObject("primaryCard")));
        // "fields" is looked up again to read the names directly. middleName is taken only from
        // here, since UserFieldsJSON does not read it.
        JSONObject fields = json.optJSONObject("fields");
        result.setFirstname(JSONUtil.optString(fields, "firstName"));
        result.setMiddlename(JSONUtil.optString(fields, "middleName"));
        result.setLastname(JSONUtil.optString(fields, "lastName"));
        return result;
    }
}
