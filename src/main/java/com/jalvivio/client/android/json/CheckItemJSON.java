/*
 * Reads one line of a check into a CheckItem. Text fields such as price and quantity stay strings,
 * while seat and the flags are read as a number and booleans. The optional modifiers and discounts
 * arrays become lists through ModifiersJSON and DiscountAndServiceChargeItemJSON. MenuItemJSON and
 * ComboItemJSON call it on their own objects, so the same keys fill their shared fields.
 */
package com.jalvivio.client.android.json;

import com.jalvivio.client.android.api.CheckItem;
import com.jalvivio.client.android.api.DiscountAndServiceChargeItem;
import com.jalvivio.client.android.api.Modifiers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckItemJSON {

    public static CheckItem fromJSON(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        CheckItem result = new CheckItem();
        result.setType(JSONUtil.optString(json, "type"));
        result.setName(JSONUtil.optString(json, "name"));
        result.setPrice(JSONUtil.optString(json, "price"));
        result.setFullPrice(JSONUtil.optString(json, "fullPrice"));
        result.setQuantity(JSONUtil.optString(json, "quantity"));
        result.setItemId(JSONUtil.optString(json, "itemId"));
        // org.json's optLong returns 0 for a missing or non-numeric seat, so seat 0 cannot be told
        // apart from an absent value.
        result.setSeat(json.optLong("seat"));
        result.setIsVoided(JSONUtil.optBoolean(json, "isVoided"));
        result.setIsTaxable(JSONUtil.optBoolean(json, "isTaxable"));
        JSONArray modifiers = json.optJSONArray("modifiers");
        if (modifiers != null) {
            List<Modifiers> list = new ArrayList<Modifiers>();
            for (int i = 0; i < modifiers.length(); i++) {
                list.add(ModifiersJSON.fromJSON(modifiers.getJSONObject(i)));
            }
            result.setModifiers(list);
        }
        JSONArray discounts = json.optJSONArray("discounts");
        // The "discounts" key fills setDiscount; as with modifiers, an absent array leaves it
        // unset and a non-object element throws.
        if (discounts != null) {
            List<DiscountAndServiceChargeItem> list = new ArrayList<DiscountAndServiceChargeItem>();
            for (int i = 0; i < discounts.length(); i++) {
                list.add(DiscountAndServiceChargeItemJSON.fromJSON(discounts.getJSONObject(i)));
            }
            result.setDiscount(list);
        }
        return result;
    }
}
