/*
 * Parses a category of orderable items: code and name become the category id and name, and each
 * entry of the items array is converted by OrderableItemFieldsJSON into an OrderableItemNames.
 */
package com.jalvivio.client.android.json;

import com.jalvivio.client.android.api.NeedSomethingItems;
import com.jalvivio.client.android.api.OrderableItemNames;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NeedSomethingItemsJSON {
	public static NeedSomethingItems fromJSON(JSONObject json) throws JSONException {
		
		
		if (json == null) {
			return null;
		}
		NeedSomethingItems configItems = new NeedSomethingItems();
		configItems.setCategoryId(JSONUtil.optString(json, "code"));
		configItems.getCategoryId();
		new StringBuilder("Code").append(JSONUtil.optString(json, "code")).append("Name").append( JSONUtil.optString(json, "name"));
		configItems.setName(JSONUtil.optString(json, "name"));
		JSONArray configItemsArray=json.optJSONArray("items");
		List<OrderableItemNames> posOrableItems=null;
		new StringBuilder().append(configItemsArray);
		// Without an items array the item list is never set, while an empty array sets an empty
		// list; an element that is not an object throws JSONException.
		if(configItemsArray!=null){
			posOrableItems=new ArrayList<OrderableItemNames>();
			for (int i = 0; i < configItemsArray.length(); i++) {
			JSONObject items = configItemsArray.getJSONObject(i);
			OrderableItemNames 	orderableItem=OrderableItemFieldsJSON.fromJSON(items);
			posOrableItems.add(orderableItem);
			}
			configItems.setPosOrableItems(posOrableItems);
		}
		
		return configItems;

	}

}
