package com.jalvivio.client.android.app.orderahead.api.json;

import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiProvider;
import com.jalvivio.client.android.app.orderahead.api.model.Choice;

import org.json.JSONObject;

/**
 * One chosen option of a basket line. OlO: {id, optionid, name, cost, indent, quantity};
 * Monkey Media: {itemId, itemName, quantity, itemPrice}; Open Dining: {id, name, price, quantity}.
 */
public class ChoiceJSON {

    public static Choice fromJSON(JSONObject json) {
        Choice choice = new Choice();
        if (ApiProvider.getApiCurrentProvider() == ApiProvider.Provider.MM) {
            choice.setId(json.optString("itemId"));
            choice.setName(json.optString("itemName"));
            choice.setCost(json.optString("itemPrice"));
        } else if (ApiProvider.getApiCurrentProvider() == ApiProvider.Provider.OPENDINING) {
            choice.setId(json.optString("id"));
            choice.setName(json.optString("name"));
            choice.setCost(json.optString("price"));
        } else {
            choice.setId(json.optString("id"));
            choice.setOptionId(json.optString("optionid"));
            choice.setName(json.optString("name"));
            choice.setCost(json.optString("cost"));
            choice.setIndent(json.optString("indent"));
        }
        choice.setQuantity(json.optString("quantity"));
        return choice;
    }
}
