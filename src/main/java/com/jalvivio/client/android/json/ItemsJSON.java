/*
 * Wraps one order line in an Items holder, setting exactly one of its five item slots according to
 * the type key and leaving the rest unset.
 */
package com.jalvivio.client.android.json;

import com.jalvivio.client.android.api.Items;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemsJSON {
	public static Items fromJSON(JSONObject json) throws JSONException {
		
		if (json == null) {
			return null;
		}

		Items items = new Items();
		// The type must be present, since a missing one is null here; an unrecognised type returns
		// an Items with no slot filled.
		if(JSONUtil.optString(json, "type").equals("menuItem")){
			items.setMenuItem(MenuItemJSON.fromJSON(json));
		}else if(JSONUtil.optString(json, "type").equals("comboItem")){
			items.setComboItem(ComboItemJSON.fromJSON(json));
		}else if(JSONUtil.optString(json, "type").equals("discountItem")){
			items.setDiscountItem(DiscountItemJSON.fromJSON(json));
		}else if(JSONUtil.optString(json, "type").equals("serviceChargeItem")){
			items.setServiceChargeItem(ServiceChargeItemJSON.fromJSON(json));
		}else if(JSONUtil.optString(json, "type").equals("tenderItem")){
			items.setTenderItem(TenderItemJSON.fromJSON(json));
		}
		return items;
	}

}
