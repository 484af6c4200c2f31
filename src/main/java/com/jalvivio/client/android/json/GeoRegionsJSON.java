/*
 * Reads a circular region around a store: a store code, its center through CoordinatesJSON, and a
 * radius read by JSONUtil. A missing coordinates object leaves the center null.
 */
package com.jalvivio.client.android.json;

import com.jalvivio.client.android.api.GeoRegions;

import org.json.JSONException;
import org.json.JSONObject;

public class GeoRegionsJSON {

    public static GeoRegions fromJSON(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        GeoRegions result = new GeoRegions();
        result.setStoreCode(JSONUtil.optString(json, "storeCode"));
        result.setCoordinates(CoordinatesJSON.fromJSON(json.optJSONObject("coordinates")));
        result.setRadius(JSONUtil.optDouble(json, "radius"));
        return result;
    }
}
