/*
 * Converts an Address2 to and from a flat JSON object, using the same five key names in both
 * directions: street, city, stateProvince, postalCode and country.
 */
package com.jalvivio.client.android.json;

import com.jalvivio.client.android.api.Address2;

import org.json.JSONException;
import org.json.JSONObject;

public class Address2JSON {

    public static JSONObject toJSON(Address2 address) throws JSONException {
        if (address == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        // putOpt skips null values, so an unset field produces no key at all rather than a JSON
        // null.
        json.putOpt("street", address.getStreet());
        json.putOpt("city", address.getCity());
        json.putOpt("stateProvince", address.getStateProvince());
        json.putOpt("postalCode", address.getPostalCode());
        json.putOpt("country", address.getCountry());
        return json;
    }

    public static Address2 fromJSON(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        Address2 address = new Address2();
        address.setStreet(JSONUtil.optString(json, "street"));
        address.setCity(JSONUtil.optString(json, "city"));
        // The "stateProvince" key feeds setState here, while toJSON writes it from
        // getStateProvince.
        address.setState(JSONUtil.optString(json, "stateProvince"));
        address.setPostalCode(JSONUtil.optString(json, "postalCode"));
        address.setCountry(JSONUtil.optString(json, "country"));
        return address;
    }
}
