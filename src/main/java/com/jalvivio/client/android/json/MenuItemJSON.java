/*
 * Reads a menu item by passing the whole object to CheckItemJSON and storing the resulting
 * CheckItem as the item's parameters.
 */
package com.jalvivio.client.android.json;

import com.jalvivio.client.android.api.MenuItem;

import org.json.JSONException;
import org.json.JSONObject;

public class MenuItemJSON {

    public static MenuItem fromJSON(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        MenuItem result = new MenuItem();
        result.setMenuItemParams(CheckItemJSON.fromJSON(json));
        return result;
    }
}
