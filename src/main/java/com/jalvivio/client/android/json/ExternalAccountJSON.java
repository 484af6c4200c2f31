/*
 * Converts an ExternalAccount to and from JSON for linking an outside account, but the two
 * directions do not cover the same fields.
 */
package com.jalvivio.client.android.json;

import com.jalvivio.client.android.api.ExternalAccount;

import org.json.JSONException;
import org.json.JSONObject;

public class ExternalAccountJSON {

    public static JSONObject toJSON(ExternalAccount account) throws JSONException {
        JSONObject json = new JSONObject();
        // All ten fields are written, and putOpt omits any that are null.
        json.putOpt("integration", account.getIntegration());
        json.putOpt("accountCode", account.getAccountCode());
        json.putOpt("accessToken", account.getAccessToken());
        json.putOpt("appIdentifier", account.getAppIdentifier());
        json.putOpt("integrationDetail", account.getIntegrationDetail());
        json.putOpt("externalIdentifier", account.getExternalIdentifier());
        json.putOpt("externalAccountCode", account.getExternalAccountCode());
        json.putOpt("externalAccessToken", account.getExternalAccessToken());
        json.putOpt("username", account.getUsername());
        json.putOpt("password", account.getPassword());
        return json;
    }

    public static ExternalAccount fromJSON(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        ExternalAccount account = new ExternalAccount();
        // Only five keys are read back: integration, accountCode, appIdentifier,
        // externalIdentifier and externalAccountCode. The access tokens, integrationDetail,
        // username and password stay unset on the returned object, so a toJSON then fromJSON round
        // trip loses them.
        account.setIntegration(JSONUtil.optString(json, "integration"));
        account.setAccountCode(JSONUtil.optString(json, "accountCode"));
        account.setAppIdentifier(JSONUtil.optString(json, "appIdentifier"));
        account.setExternalIdentifier(JSONUtil.optString(json, "externalIdentifier"));
        account.setExternalAccountCode(JSONUtil.optString(json, "externalAccountCode"));
        return account;
    }
}
