/*
 * Converts one basket line item from JSON into a BasketProduct, choosing key names by the current
 * API provider: one mapping for MM, one for OpenDining and a third for any other provider. In
 * every branch the nested choice array is turned into Choice objects through ChoiceJSON. An absent
 * or empty array leaves an empty list rather than null. Fields not read by the chosen branch keep
 * whatever BasketProduct's constructor gives them.
 */
package com.jalvivio.client.android.app.orderahead.api.json;

import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiProvider;
import com.jalvivio.client.android.app.orderahead.api.model.BasketProduct;
import com.jalvivio.client.android.app.orderahead.api.model.Choice;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BasketProductJSON {

	public static BasketProduct fromJSON(JSONObject json){
		BasketProduct bp = new BasketProduct();
		
        // The result of getInstance is discarded; the provider is then read through the static
        // getter.
        ApiProvider.getInstance();
        if (ApiProvider.getApiCurrentProvider() == ApiProvider.Provider.MM) {

	        // MM payloads use camelCase keys. Missing numeric fields fall back to 0 and missing
	        // text fields to an empty string.
	        bp.setNote(json.optString("note", ""));
	        bp.setCouponDiscount(json.optInt("couponDiscount", 0));
	        bp.setId(json.optLong("itemId", 0));
	        bp.setName(json.optString("itemName"));
	        bp.setRecipient(json.optString("recipient", ""));
	        bp.setQuantity(json.optLong("quantity", 0));
	        bp.setOrderDiscount(json.optInt("orderDiscount", 0));
	        bp.setItemDiscount(json.optInt("itemDiscount", 0));
	        bp.setItemDiscountType(json.optInt("itemDiscountType", 0));
	        bp.setIsTaxable(json.optBoolean("isTaxable", false));

	        JSONArray mAnObj = json.optJSONArray("items");
	        List<Choice> choices = new ArrayList<>();

	        if (mAnObj != null && mAnObj.length() > 0) {
	            for (int i1 = 0; i1 < mAnObj.length(); i1++) {
	                choices.add(ChoiceJSON.fromJSON(mAnObj.optJSONObject(i1)));
	            }
	        }
	        bp.setChoices(choices);
            // The MM price arrives under itemPrice and is stored as the total cost, read as a
            // string.
            bp.setTotalCost(json.optString("itemPrice"));

        } else {
            ApiProvider.getInstance();
            if (ApiProvider.getApiCurrentProvider() == ApiProvider.Provider.OPENDINING) {

                // The same "id" key is stored twice: as a string here, and as a long through setId
                // below, where a non-numeric id becomes 0.
                bp.setItemId(json.optString("id"));
                bp.setMenuitem(json.optString("menuitem"));
                bp.setCategory(json.optString("category"));
                bp.setOrder_type(json.optString("order_type"));
                bp.setPrice(json.optInt("price"));
                // optDouble yields NaN when total_price is missing, so the stored total becomes
                // the string "NaN". A value of 12.5 becomes "12.5".
                bp.setTotalCost(String.valueOf(json.optDouble("total_price")));
                bp.setOpts_price(json.optInt("opts_price"));
                bp.setIncl_options_price(json.optInt("incl_options_price"));
                bp.setSize(json.optString("size"));
                bp.setBaseCost(json.optString("baseCost"));
                JSONArray mAxOptions = json.optJSONArray("options");
                List<Choice> choicesOptions = new ArrayList<>();
                if (mAxOptions != null && mAxOptions.length() > 0) {
                    for (int i1 = 0; i1 < mAxOptions.length(); i1++) {
                        choicesOptions.add(ChoiceJSON.fromJSON(mAxOptions.optJSONObject(i1)));
                    }
                }
                bp.setChoices(choicesOptions);

                bp.setCustomData(json.optString("customdata"));
                bp.setId(json.optLong("id"));
                bp.setName(json.optString("name"));
                bp.setProductId(json.optLong("productId"));
                bp.setQuantity(json.optLong("quantity"));
                bp.setRecipient(json.optString("recipient"));
                // OpenDining's "notes" field fills the special instructions, while the default
                // branch reads "specialinstructions".
                bp.setSpecialInstructions(json.optString("notes"));

            } else {

                // Default provider: lowercase keys, choices under "choices", and the total read as
                // text from "totalcost".
                bp.setBaseCost(json.optString("baseCost"));

                JSONArray mAxChoises = json.optJSONArray("choices");
                List<Choice> choicesOptions = new ArrayList<>();

                if (mAxChoises != null && mAxChoises.length() > 0) {
                    for (int i1 = 0; i1 < mAxChoises.length(); i1++) {
                        choicesOptions.add(ChoiceJSON.fromJSON(mAxChoises.optJSONObject(i1)));
                    }
                }
                bp.setChoices(choicesOptions);

                bp.setCustomData(json.optString("customdata", ""));
                bp.setId(json.optLong("id", 0));
                bp.setName(json.optString("name"));
                bp.setProductId(json.optLong("productId",0));
                bp.setQuantity(json.optLong("quantity", 0));
                bp.setRecipient(json.optString("recipient", ""));
                bp.setSpecialInstructions(json.optString("specialinstructions", ""));
                bp.setTotalCost(json.optString("totalcost"));

            }
        }
        return bp;
    }
}
