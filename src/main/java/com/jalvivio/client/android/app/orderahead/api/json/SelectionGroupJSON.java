/*
 * Converts one selection group into a SelectionGroup, including its sub-items, which SubItemsJSON
 * parses one per element in array order.
 */
package com.jalvivio.client.android.app.orderahead.api.json;

import com.jalvivio.client.android.app.orderahead.api.model.SelectionGroup;
import com.jalvivio.client.android.app.orderahead.api.model.SubItems;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One Monkey Media selection group: {name, sequence, disallowFrontEnd, disallowBackEnd, inputType,
 * minSelections, maxSelections, minQuantity, maxQuantity, subItems:[...]}.
 */
public class SelectionGroupJSON {

    /**
     * The selection and quantity limits stay strings, so an absent key gives an empty string,
     * which Utils.parseInt reads as 0 and Utils.defaultNegativeValueParseInt as -1. The disallow
     * flags are read as longs and are 0 when missing. A missing subItems array gives an empty
     * list.
     */
    public static SelectionGroup fromJSON(JSONObject json) {
        SelectionGroup selectionGroup = new SelectionGroup();
        selectionGroup.setName(json.optString("name"));
        selectionGroup.setSequence(json.optInt("sequence"));
        selectionGroup.setDisallowFrontEnd(json.optLong("disallowFrontEnd"));
        selectionGroup.setDisallowBackEnd(json.optLong("disallowBackEnd"));
        selectionGroup.setInputType(json.optString("inputType"));
        selectionGroup.setMinSelections(json.optString("minSelections"));
        selectionGroup.setMaxSelections(json.optString("maxSelections"));
        selectionGroup.setMinQuanity(json.optString("minQuantity"));
        selectionGroup.setMaxQuanity(json.optString("maxQuantity"));
        List<SubItems> subItems = new ArrayList<>();
        JSONArray array = json.optJSONArray("subItems");
        for (int i = 0; array != null && i < array.length(); i++) {
            subItems.add(SubItemsJSON.fromJSON(array.optJSONObject(i)));
        }
        selectionGroup.setSubItems(subItems);
        return selectionGroup;
    }
}
