/*
 * Builds a StoreHour from one restaurant calendar, keeping its type and label and turning each
 * range element into a StoreHourRange in the order sent.
 */
package com.jalvivio.client.android.app.orderahead.api.json;

import com.jalvivio.client.android.app.orderahead.api.model.StoreHour;
import com.jalvivio.client.android.app.orderahead.api.model.StoreHourRange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One calendar of a restaurant: {type, label, ranges:[{start, end, weekday}]}.
 */
public class StoreHourJSON {

    public static StoreHour fromJSON(JSONObject json) {
        StoreHour storeHour = new StoreHour();
        storeHour.setType(json.optString("type"));
        storeHour.setLabel(json.optString("label"));
        List<StoreHourRange> ranges = new ArrayList<>();
        JSONArray array = json.optJSONArray("ranges");
        // start, end and weekday are kept as the raw strings; nothing parses them or checks that
        // start comes before end. A missing ranges array leaves an empty list.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject rangeJSON = array.optJSONObject(i);
            StoreHourRange range = new StoreHourRange();
            range.setStart(rangeJSON.optString("start"));
            range.setEnd(rangeJSON.optString("end"));
            range.setWeekday(rangeJSON.optString("weekday"));
            ranges.add(range);
        }
        storeHour.setRange(ranges);
        return storeHour;
    }
}
