/*
 * Reads an address object with the same seven keys that
 * ExecuteSaleConfigJSON.shippingAddressToJSON writes, copying each string into an Address. A null
 * object gives null, which LocationJSON passes on when a store has no address.
 */
package com.jalvivio.client.android.json;

import com.jalvivio.client.android.api.Address;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressJSON {

    public static Address fromJSON(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        Address result = new Address();
        result.setAddress1(JSONUtil.optString(json, "address1"));
        result.setAddress2(JSONUtil.optString(json, "address2"));
        result.setCity(JSONUtil.optString(json, "city"));
        result.setStateProvince(JSONUtil.optString(json, "stateProvince"));
        result.setPostalCode(JSONUtil.optString(json, "postalCode"));
        result.setCountry(JSONUtil.optString(json, "country"));
        result.setPhone(JSONUtil.optString(json, "phone"));
        return result;
    }
}
