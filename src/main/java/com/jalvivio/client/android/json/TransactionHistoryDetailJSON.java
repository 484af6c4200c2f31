/*
 * Reads one wallet's part of a transaction into a TransactionHistoryDetail: the wallet code and
 * the points accrued and redeemed.
 */
package com.jalvivio.client.android.json;

import com.jalvivio.client.android.api.TransactionHistoryDetail;

import org.json.JSONException;
import org.json.JSONObject;

public class TransactionHistoryDetailJSON {

    public static TransactionHistoryDetail fromJSON(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        TransactionHistoryDetail result = new TransactionHistoryDetail();
        result.setWalletCode(JSONUtil.optLong(json, "walletCode"));
        // An absent "accrued" or "redeemed" falls back to "0". A detail that names only one side
        // therefore still shows zero for the other.
        result.setAccrued(json.optString("accrued", "0"));
        result.setRedeemed(json.optString("redeemed", "0"));
        return result;
    }
}
