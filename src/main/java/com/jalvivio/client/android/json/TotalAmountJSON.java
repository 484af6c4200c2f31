/*
 * Reads an order's subtotal, tax, tip, check and tender totals into a TotalAmount. All five are
 * kept as strings as received, and a null object gives null.
 */
package com.jalvivio.client.android.json;

import com.jalvivio.client.android.api.TotalAmount;

import org.json.JSONException;
import org.json.JSONObject;

public class TotalAmountJSON {

    public static TotalAmount fromJSON(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        TotalAmount result = new TotalAmount();
        result.setSubTotal(JSONUtil.optString(json, "subTotal"));
        result.setTaxTotal(JSONUtil.optString(json, "taxTotal"));
        result.setTipTotal(JSONUtil.optString(json, "tipTotal"));
        result.setCheckTotal(JSONUtil.optString(json, "checkTotal"));
        result.setTenderTotal(JSONUtil.optString(json, "tenderTotal"));
        return result;
    }
}
