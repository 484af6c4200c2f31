/*
 * Reads the email of a password-reset reply into a ResetPasswordReply. A null object gives null.
 */
package com.jalvivio.client.android.json;

import com.jalvivio.client.android.api.ResetPasswordReply;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordReplyJSON {

    public static ResetPasswordReply fromJSON(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        ResetPasswordReply result = new ResetPasswordReply();
        result.setEmail(JSONUtil.optString(json, "email"));
        return result;
    }
}
