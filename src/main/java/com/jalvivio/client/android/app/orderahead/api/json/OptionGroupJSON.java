/*
 * Builds OptionGroup models for a product's choices, with the keys chosen by the current provider.
 * fromJSON reads one group and its options; outside the isOpenDiningProvider() branch it also
 * calls itself on each option's "modifiers", so nested groups form a tree of any depth.
 * fromPriceJSON builds a separate "Size" group from a flat prices array, one option per price. The
 * selection limits stay strings, and Utils turns them into numbers when it checks a user's choice.
 */
package com.jalvivio.client.android.app.orderahead.api.json;

import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiProvider;
import com.jalvivio.client.android.app.orderahead.api.model.Option;
import com.jalvivio.client.android.app.orderahead.api.model.OptionGroup;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A product's option group and its options. OlO: {id, description, mandatory, minselects,
 * maxselects, options:[{id, name, cost, isdefault, adjustsparentprice, basecalories, maxcalories,
 * modifiers:[option groups]}]}. Open Dining: {id, name, required, min, max, options:[{id, name,
 * price}]}; its sizes come as prices:[{name, price}] and become a mandatory one-choice group.
 */
public class OptionGroupJSON {

    public static OptionGroup fromJSON(JSONObject json) {
        OptionGroup optionGroup = new OptionGroup();
        List<Option> options = new ArrayList<>();
        JSONArray array = json.optJSONArray("options");
        // Only this branch's options carry a "price" key. It is copied into both price and cost so
        // that code reading either one sees the same amount: {"price": 1.5} gives price 1.5 and
        // cost 1.5. These options get no modifiers, and children is never set.
        if (ApiProvider.isOpenDiningProvider()) {
            optionGroup.setId(json.optLong("id"));
            optionGroup.setDescription(json.optString("name"));
            optionGroup.setMandatory(json.optBoolean("required"));
            // min and max are kept as text; Utils.parseInt later reads a missing or non-numeric
            // value as 0.
            optionGroup.setMinSelects(json.optString("min"));
            optionGroup.setMaxSelects(json.optString("max"));
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject optionJSON = array.optJSONObject(i);
                Option option = new Option();
                // optLong gives 0 for a missing or non-numeric id.
                option.setId(optionJSON.optLong("id"));
                option.setName(optionJSON.optString("name"));
                // A missing or non-numeric price becomes 0 through the default argument.
                option.setPrice(optionJSON.optDouble("price", 0));
                option.setCost(optionJSON.optDouble("price", 0));
                options.add(option);
            }
        } else {
            optionGroup.setId(json.optLong("id"));
            optionGroup.setDescription(json.optString("description"));
            optionGroup.setMandatory(json.optBoolean("mandatory"));
            optionGroup.setMinSelects(json.optString("minselects"));
            optionGroup.setMaxSelects(json.optString("maxselects"));
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject optionJSON = array.optJSONObject(i);
                Option option = new Option();
                option.setId(optionJSON.optLong("id"));
                option.setName(optionJSON.optString("name"));
                option.setCost(optionJSON.optDouble("cost", 0));
                option.setDefault(optionJSON.optBoolean("isdefault"));
                option.setAdjustsParentPrice(optionJSON.optBoolean("adjustsparentprice"));
                option.setBaseCalories(optionJSON.optString("basecalories"));
                option.setMaxCalories(optionJSON.optString("maxcalories"));
                option.setCaloriesSeparator(optionJSON.optString("caloriesseparator"));
                // Each modifier group is parsed by this same method, so a modifier's options can
                // carry their own modifiers in turn.
                List<OptionGroup> modifiers = new ArrayList<>();
                JSONArray modifierArray = optionJSON.optJSONArray("modifiers");
                for (int j = 0; modifierArray != null && j < modifierArray.length(); j++) {
                    modifiers.add(fromJSON(modifierArray.optJSONObject(j)));
                }
                option.setModifiers(modifiers);
                // children is true only when at least one modifier group was parsed; an option
                // with modifiers:[] or no modifiers key gets false.
                option.setChildren(!modifiers.isEmpty());
                options.add(option);
            }
        }
        optionGroup.setOptions(options);
        return optionGroup;
    }

    /**
     * Unlike fromJSON, this reads no provider state and needs a non-null array. Each option's id
     * is its index, and only index 0 is default, so [{name:"Small"},{name:"Large"}] gives ids 0
     * and 1 with Small preselected. Mandatory together with min and max "1" makes Utils' selection
     * checks demand exactly one size.
     */
    public static OptionGroup fromPriceJSON(JSONArray prices) {
        OptionGroup optionGroup = new OptionGroup();
        optionGroup.setDescription("Size");
        optionGroup.setMandatory(true);
        optionGroup.setMinSelects("1");
        optionGroup.setMaxSelects("1");
        List<Option> options = new ArrayList<>();
        for (int i = 0; i < prices.length(); i++) {
            JSONObject priceJSON = prices.optJSONObject(i);
            Option option = new Option();
            option.setId(i);
            option.setName(priceJSON.optString("name"));
            option.setPrice(priceJSON.optDouble("price", 0));
            option.setCost(priceJSON.optDouble("price", 0));
            option.setDefault(i == 0);
            options.add(option);
        }
        optionGroup.setOptions(options);
        return optionGroup;
    }
}
