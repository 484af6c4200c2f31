/*
 * Writes a Region's type and store code as JSON. putOpt leaves out either key when its value is
 * null.
 */
package com.jalvivio.client.android.json;

import com.jalvivio.client.android.api.Region;

import org.json.JSONException;
import org.json.JSONObject;

public class RegionJSON {

    public static JSONObject toJSON(Region region) throws JSONException {
        JSONObject json = new JSONObject();
        json.putOpt("regionType", region.getRegionType());
        json.putOpt("storeCode", region.getStoreCode());
        return json;
    }
}
