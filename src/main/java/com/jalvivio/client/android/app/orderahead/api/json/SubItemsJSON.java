/*
 * Converts one sub-item JSON object into a SubItems model and fills it from camelCase keys. It
 * calls itself on the nested subItems array, so the depth of the tree matches the JSON nesting.
 * Selection groups are delegated to SelectionGroupJSON. Every list field is set, with an empty
 * list when its array is absent.
 */
package com.jalvivio.client.android.app.orderahead.api.json;

import com.jalvivio.client.android.app.orderahead.api.model.SelectionGroup;
import com.jalvivio.client.android.app.orderahead.api.model.SubItems;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubItemsJSON implements Serializable {

    public static SubItems fromJSON(JSONObject json) {
        SubItems subItems = new SubItems();
        subItems.setId(json.optString("id"));
        subItems.setName(json.optString("name"));
        subItems.setDescription(json.optString("description"));
        subItems.setFrontEndDescription(json.optString("frontEndDescription"));
        subItems.setSequence(json.optInt("sequence"));
        subItems.setQuantity(json.optString("quantity"));
        subItems.setDefault(json.optBoolean("isDefault"));
        // optDouble returns NaN, not 0, when price is missing or not numeric, so a maintainer
        // comparing prices must allow for NaN.
        subItems.setPrice(json.optDouble("price"));
        subItems.setCategoryId(json.optString("categoryId"));
        subItems.setAvailableOnline(json.optBoolean("availableOnline"));
        subItems.setPortion(json.optString("portion"));
        subItems.setPortionType(json.optString("portionType"));
        subItems.setCalorieDefault(json.optString("calorieDefault"));
        subItems.setShowOnInvoice(json.optString("showOnInvoice"));
        subItems.setShowOnConfirmation(json.optString("showOnConfirmation"));
        JSONArray array = json.optJSONArray("modifierGroups");
        ArrayList<String> modifier = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
            }
        }
        subItems.setModifierGroups(modifier);

        // Recursion: each nested element is parsed by this same method. A non-object element gives
        // null, and json.optString then throws on it.
        array = json.optJSONArray("subItems");
        List<SubItems> arrSubItems = new ArrayList<>();
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                arrSubItems.add(SubItemsJSON.fromJSON(object));
            }
        }
        subItems.setSubItems(arrSubItems);

        array = json.optJSONArray("selectionGroups");
        List<SelectionGroup> selectionGroups = new ArrayList<>();
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                selectionGroups.add(SelectionGroupJSON.fromJSON(object));
            }
        }
        subItems.setSelectionGroups(selectionGroups);

        // Availability entries are read as ints and stored as strings. For example, [1, 3] becomes
        // "1" and "3", a numeric string "5" becomes "5", and a non-numeric entry becomes "0".
        array = json.optJSONArray("availability");
        List<String> listAvailability = new ArrayList<>();
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                listAvailability.add(String.valueOf(array.optInt(i)));
            }
        }
        subItems.setAvailability(listAvailability);

        return subItems;
    }


}
