/*
 * Turns an OAuth token reply into a TokenInfo. It reads the access and refresh tokens, the
 * lifetime, scope, printed card number and username.
 */
package com.jalvivio.client.android.json;

import com.jalvivio.client.android.util.TokenInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenInfoJSON {

    /**
     * Null when the reply holds no access token (an error reply).
     */
    public static TokenInfo fromJSON(JSONObject json) throws JSONException {
        // The access token is looked up here only as a guard. It is read again below to be stored.
        if (json == null || JSONUtil.optString(json, "access_token") == null) {
            return null;
        }
        TokenInfo tokenInfo = new TokenInfo();
        tokenInfo.setAccessToken(JSONUtil.optString(json, "access_token"));
        tokenInfo.setRefreshToken(JSONUtil.optString(json, "refresh_token"));
        // expires_in is read as a number through JSONUtil.optLong. TokenInfo keeps it as a Long,
        // so it can be null.
        tokenInfo.setExpiresIn(JSONUtil.optLong(json, "expires_in"));
        tokenInfo.setScope(JSONUtil.optString(json, "scope"));
        tokenInfo.setPrintedCardNumber(JSONUtil.optString(json, "printedCardNumber"));
        tokenInfo.setUsername(JSONUtil.optString(json, "username"));
        return tokenInfo;
    }
}
