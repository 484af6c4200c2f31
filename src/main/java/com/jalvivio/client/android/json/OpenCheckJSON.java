/*
 * Assembles a Check from its header, totals and line items, handing each part to HeaderInfoJSON,
 * TotalAmountJSON and ItemsJSON.
 */
package com.jalvivio.client.android.json;

import com.jalvivio.client.android.api.Check;
import com.jalvivio.client.android.api.Items;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenCheckJSON {

    /**
     * Reads the "check" object of an open or closed check reply.
     */
    public static Check fromJSON(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        Check result = new Check();
        // optJSONObject passes null on for a missing header or totals object.
        result.setHeaderInfo(HeaderInfoJSON.fromJSON(json.optJSONObject("headerInfo")));
        result.setTotals(TotalAmountJSON.fromJSON(json.optJSONObject("totals")));
        JSONArray items = json.optJSONArray("items");
        // Items are set only when the array exists, and each element must be an object, or
        // getJSONObject throws and the whole check fails to read.
        if (items != null) {
            List<Items> list = new ArrayList<Items>();
            for (int i = 0; i < items.length(); i++) {
                list.add(ItemsJSON.fromJSON(items.getJSONObject(i)));
            }
            result.setItems(list);
        }
        return result;
    }
}
