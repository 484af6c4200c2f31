/*
 * Parses an account's saved-addresses answer into an ODAddressJSON holder whose list has one
 * ODAddress per element of "addresses", in the order sent; callers read the result through
 * getAddressList.
 */
package com.jalvivio.client.android.app.orderahead.api.json;

import com.jalvivio.client.android.app.orderahead.api.model.ODAddress;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved addresses of an Open Dining account: {addresses:[{id, address, address_line_2, zip,
 * company, special_instructions}]}.
 */
public class ODAddressJSON {

    /**
     * Filled only by fromJSON; the getter returns this same list object, so a caller's changes to
     * it show in the holder.
     */
    private final List<ODAddress> addressList = new ArrayList<>();

    /**
     * A missing "addresses" array leaves the list empty, and the result itself is never null.
     */
    public static ODAddressJSON fromJSON(JSONObject json) {
        ODAddressJSON result = new ODAddressJSON();
        JSONArray array = json.optJSONArray("addresses");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject addressJSON = array.optJSONObject(i);
            ODAddress address = new ODAddress();
            address.setId(addressJSON.optString("id"));
            address.setAddress(addressJSON.optString("address"));
            address.setAddress_line_2(addressJSON.optString("address_line_2"));
            address.setZip(addressJSON.optString("zip"));
            address.setCompany(addressJSON.optString("company"));
            address.setSpecial_instructions(addressJSON.optString("special_instructions"));
            result.addressList.add(address);
        }
        return result;
    }

    public List<ODAddress> getAddressList() {
        return addressList;
    }
}
