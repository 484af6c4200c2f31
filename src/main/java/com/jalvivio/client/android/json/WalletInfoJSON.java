/*
 * Reads a wallet's code, name and scale into a WalletInfo. The scale is kept as text, and a null
 * object gives null.
 */
package com.jalvivio.client.android.json;

import com.jalvivio.client.android.api.WalletInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletInfoJSON {

    public static WalletInfo fromJSON(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        WalletInfo result = new WalletInfo();
        // The code is read as a number here and under the same key in
        // TransactionHistoryDetailJSON.
        result.setWalletCode(JSONUtil.optLong(json, "walletCode"));
        result.setWalletName(JSONUtil.optString(json, "walletName"));
        result.setScale(JSONUtil.optString(json, "scale"));
        return result;
    }
}
