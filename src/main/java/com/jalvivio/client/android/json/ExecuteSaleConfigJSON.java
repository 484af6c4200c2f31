/*
 * Builds the shipping address and shipping contact objects for a sale request. Neither method
 * checks its input for null, so both need a non-null argument.
 */
package com.jalvivio.client.android.json;

import com.jalvivio.client.android.api.Address;
import com.jalvivio.client.android.api.Contact;

import org.json.JSONException;
import org.json.JSONObject;

public class ExecuteSaleConfigJSON {

    public static JSONObject shippingAddressToJSON(Address address) throws JSONException {
        JSONObject json = new JSONObject();
        // These seven keys match the ones AddressJSON reads, so an Address written here reads back
        // through AddressJSON under the same keys.
        json.putOpt("address1", address.getAddress1());
        json.putOpt("address2", address.getAddress2());
        json.putOpt("city", address.getCity());
        json.putOpt("stateProvince", address.getStateProvince());
        json.putOpt("postalCode", address.getPostalCode());
        json.putOpt("country", address.getCountry());
        json.putOpt("phone", address.getPhone());
        return json;
    }

    public static JSONObject shippingContactToJSON(Contact contact) throws JSONException {
        JSONObject json = new JSONObject();
        // putOpt leaves out any null name, email or phone, so a partial contact yields fewer keys.
        json.putOpt("firstName", contact.getFirstName());
        json.putOpt("lastName", contact.getLastName());
        json.putOpt("email", contact.getEmail());
        json.putOpt("phone", contact.getPhone());
        return json;
    }
}
