/*
 * Reads a combo line in two passes over the same object. It is first read as a plain CheckItem for
 * the combo's own fields, and then its "items" array is read as MenuItems, each of which is again
 * a CheckItem underneath.
 */
package com.jalvivio.client.android.json;

import com.jalvivio.client.android.api.ComboItem;
import com.jalvivio.client.android.api.MenuItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComboItemJSON {

    public static ComboItem fromJSON(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        ComboItem result = new ComboItem();
        result.setComboItemParems(CheckItemJSON.fromJSON(json));
        JSONArray items = json.optJSONArray("items");
        // An absent array leaves the combo's item list unset.
        if (items != null) {
            List<MenuItem> list = new ArrayList<MenuItem>();
            for (int i = 0; i < items.length(); i++) {
                list.add(MenuItemJSON.fromJSON(items.getJSONObject(i)));
            }
            result.setComboMenuItem(list);
        }
        return result;
    }
}
