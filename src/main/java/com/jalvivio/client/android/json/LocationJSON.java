/*
 * Reads a location object into a Store, not a location type, with identity, position, hours, a
 * pay-by-mobile flag, a nested address and a distance.
 */
package com.jalvivio.client.android.json;

import com.jalvivio.client.android.api.Store;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationJSON {

    public static Store fromJSON(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        Store result = new Store();
        result.setCode(JSONUtil.optString(json, "code"));
        result.setName(JSONUtil.optString(json, "name"));
        result.setExternalStoreNumber(JSONUtil.optString(json, "externalStoreNumber"));
        result.setLatitude(JSONUtil.optDouble(json, "latitude"));
        result.setLongitude(JSONUtil.optDouble(json, "longitude"));
        result.setHoursOfOperation(JSONUtil.optString(json, "hoursOfOperation"));
        result.setIsPayByMobileActive(JSONUtil.optBoolean(json, "isPayByMobileActive"));
        // AddressJSON returns null for a missing address object, so a store without one keeps a
        // null address.
        result.setAddress(AddressJSON.fromJSON(json.optJSONObject("address")));
        result.setDistance(JSONUtil.optDouble(json, "distance"));
        return result;
    }
}
