/*
 * Turns a completed mobile payments reply into a list of CompletedMobilePayment, each holding
 * code, amount and date as strings.
 */
package com.jalvivio.client.android.json;

import com.jalvivio.client.android.api.CompletedMobilePayment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PBMMobilePaymentJSON {

    /**
     * Reads the "completed" list of a completedMobilePayments reply.
     */
    public static List<CompletedMobilePayment> fromJSON(JSONObject json) {
        // The result is never null: a null reply or a missing "completed" array gives an empty
        // list.
        List<CompletedMobilePayment> payments = new ArrayList<CompletedMobilePayment>();
        JSONArray completed = json == null ? null : json.optJSONArray("completed");
        for (int i = 0; completed != null && i < completed.length(); i++) {
            // optJSONObject returns null instead of throwing for a non-object element, so no
            // JSONException arises while reading the list.
            JSONObject item = completed.optJSONObject(i);
            CompletedMobilePayment payment = new CompletedMobilePayment();
            payment.setCode(JSONUtil.optString(item, "code"));
            payment.setAmount(JSONUtil.optString(item, "amount"));
            payment.setDate(JSONUtil.optString(item, "date"));
            payments.add(payment);
        }
        return payments;
    }
}
