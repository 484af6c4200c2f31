/*
 * Maps one item object to OrderableItemNames, taking code as the item id and name as the name;
 * blank or missing values become null through JSONUtil.optString.
 */
package com.jalvivio.client.android.json;

import com.jalvivio.client.android.api.OrderableItemNames;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderableItemFieldsJSON {
	public static OrderableItemNames fromJSON(JSONObject json) throws JSONException {
		
		
		if (json == null) {
			return null;
		}
		OrderableItemNames items = new OrderableItemNames();
		items.setItemId(JSONUtil.optString(json, "code"));
		items.setName(JSONUtil.optString(json, "name"));
		new StringBuilder("get name").append(items.getName()).append("get itemId").append(items.getItemId());
		return items;

	}

}
