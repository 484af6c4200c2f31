/*
 * Builds a list of store hours from the calendar array, turning each element into a StoreHour with
 * StoreHourJSON and keeping array order.
 */
package com.jalvivio.client.android.app.orderahead.api.json;

import com.jalvivio.client.android.app.orderahead.api.model.StoreHour;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoreHoursJSON {

    public static List<StoreHour> fromJSON(JSONObject json) {
        List<StoreHour> list = new ArrayList<>();
        // calendar must be present and must be an array; otherwise optJSONArray returns null and
        // the loop throws.
        JSONArray array = json.optJSONArray("calendar");
        for (int i = 0; i < array.length(); i++) {
            StoreHour storeHour = StoreHourJSON.fromJSON(array.optJSONObject(i));
            list.add(storeHour);
        }
        return list;
    }
}
