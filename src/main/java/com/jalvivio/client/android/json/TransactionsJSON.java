/*
 * Reads one transaction into a Transactions object: its date-time and type as text, then each
 * entry of "details" converted by TransactionHistoryDetailJSON.fromJSON in array order. A null
 * object gives null.
 */
package com.jalvivio.client.android.json;

import com.jalvivio.client.android.api.TransactionHistoryDetail;
import com.jalvivio.client.android.api.Transactions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionsJSON {

    public static Transactions fromJSON(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        Transactions result = new Transactions();
        result.setDatetime(JSONUtil.optString(json, "datetime"));
        result.setTransactionType(JSONUtil.optString(json, "transactionType"));
        JSONArray details = json.optJSONArray("details");
        // Without a "details" array, setTransactionsList is never called. An entry that is not an
        // object throws JSONException.
        if (details != null) {
            List<TransactionHistoryDetail> list = new ArrayList<TransactionHistoryDetail>();
            for (int i = 0; i < details.length(); i++) {
                list.add(TransactionHistoryDetailJSON.fromJSON(details.getJSONObject(i)));
            }
            result.setTransactionsList(list);
        }
        return result;
    }
}
