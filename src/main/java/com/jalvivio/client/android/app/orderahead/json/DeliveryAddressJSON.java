/*
 * Turns the server's saved-address answer into DeliveryAddress objects, one per array element and
 * in array order.
 */
package com.jalvivio.client.android.app.orderahead.json;

import com.jalvivio.client.android.app.orderahead.api.model.DeliveryAddress;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's saved delivery addresses {deliveryaddresses:[{id, building, streetaddress, city,
 * zipcode, phonenumber, specialinstructions}]}; null when the answer has no such list.
 */
public class DeliveryAddressJSON {

    public static List<DeliveryAddress> fromJSON(JSONObject json) {
        // A missing or non-array key gives null, which callers can tell apart from the empty list
        // returned for an empty array.
        JSONArray array = json.optJSONArray("deliveryaddresses");
        if (array == null) {
            return null;
        }
        List<DeliveryAddress> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject addressJSON = array.optJSONObject(i);
            DeliveryAddress address = new DeliveryAddress();
            // Missing fields fall back to org.json defaults: 0 for the id and an empty string for
            // each text field, so no setter receives null.
            address.setId(addressJSON.optLong("id"));
            address.setBuilding(addressJSON.optString("building"));
            address.setStreetaddress(addressJSON.optString("streetaddress"));
            address.setCity(addressJSON.optString("city"));
            address.setZipcode(addressJSON.optString("zipcode"));
            address.setPhonenumber(addressJSON.optString("phonenumber"));
            address.setSpecialinstructions(addressJSON.optString("specialinstructions"));
            list.add(address);
        }
        return list;
    }
}
