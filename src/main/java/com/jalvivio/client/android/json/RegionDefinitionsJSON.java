/*
 * Reads region definitions from JSON: an access token for region events, and each entry of
 * "geoRegions" converted by GeoRegionsJSON.fromJSON in array order. A null object gives null.
 */
package com.jalvivio.client.android.json;

import com.jalvivio.client.android.api.GeoRegions;
import com.jalvivio.client.android.api.RegionDefinitions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegionDefinitionsJSON {

    public static RegionDefinitions fromJSON(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        RegionDefinitions result = new RegionDefinitions();
        result.setRegionEventAccessToken(JSONUtil.optString(json, "regionEventAccessToken"));
        JSONArray regions = json.optJSONArray("geoRegions");
        // Without a "geoRegions" array, setGeoRegions is skipped. An entry that is not an object
        // throws JSONException from getJSONObject.
        if (regions != null) {
            List<GeoRegions> list = new ArrayList<GeoRegions>();
            for (int i = 0; i < regions.length(); i++) {
                list.add(GeoRegionsJSON.fromJSON(regions.getJSONObject(i)));
            }
            result.setGeoRegions(list);
        }
        return result;
    }
}
