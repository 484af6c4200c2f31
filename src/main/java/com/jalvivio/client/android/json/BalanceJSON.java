/*
 * Reads a wallet balance into a Balance: identity and display strings, the amount as a BigDecimal
 * through JSONUtil, and an optional list of expirations built by ExpirationJSON. The account
 * reader uses it for stored value, charge, point and reward balances.
 */
package com.jalvivio.client.android.json;

import com.jalvivio.client.android.api.Balance;
import com.jalvivio.client.android.api.Expiration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BalanceJSON {

    public static Balance fromJSON(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        Balance result = new Balance();
        result.setWalletCode(JSONUtil.optLong(json, "walletCode"));
        result.setName(JSONUtil.optString(json, "name"));
        result.setShortName(JSONUtil.optString(json, "shortName"));
        result.setLongName(JSONUtil.optString(json, "longName"));
        result.setImage(JSONUtil.optString(json, "image"));
        result.setBalance(JSONUtil.optBigDecimal(json, "balance"));
        JSONArray expirations = json.optJSONArray("expirations");
        // Without an "expirations" array the setter is skipped; an empty array gives an empty
        // list, and a non-object element throws.
        if (expirations != null) {
            List<Expiration> list = new ArrayList<Expiration>();
            for (int i = 0; i < expirations.length(); i++) {
                list.add(ExpirationJSON.fromJSON(expirations.getJSONObject(i)));
            }
            result.setExpirations(list);
        }
        return result;
    }
}
