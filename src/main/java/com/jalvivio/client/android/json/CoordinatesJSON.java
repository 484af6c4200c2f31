/*
 * Converts a Coordinates to and from a JSON object, using the same latitude and longitude keys in
 * each direction.
 */
package com.jalvivio.client.android.json;

import com.jalvivio.client.android.api.Coordinates;

import org.json.JSONException;
import org.json.JSONObject;

public class CoordinatesJSON {

    /**
     * The caller must pass a non-null Coordinates, because its getters are called without a null
     * check.
     */
    public static JSONObject toJSON(Coordinates coordinates) throws JSONException {
        JSONObject json = new JSONObject();
        json.putOpt("latitude", coordinates.getLatitude());
        json.putOpt("longitude", coordinates.getLongitude());
        return json;
    }

    public static Coordinates fromJSON(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        Coordinates coordinates = new Coordinates();
        coordinates.setLatitude(JSONUtil.optDouble(json, "latitude"));
        coordinates.setLongitude(JSONUtil.optDouble(json, "longitude"));
        return coordinates;
    }
}
