/*
 * Builds a Modifiers object from a product-options JSON object, each option group being built by
 * OptionGroupJSON. For OPENDINING it reads id, name, description, option groups, image URLs and a
 * price list, turning a price list of two or more entries into an extra option group placed first.
 * For every other provider it reads an image path and an optiongroups array.
 */
package com.jalvivio.client.android.app.orderahead.api.json;

import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiProvider;
import com.jalvivio.client.android.app.orderahead.api.model.Modifiers;
import com.jalvivio.client.android.app.orderahead.api.model.OptionGroup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModifiersJSON {
    public static Modifiers fromJSON(JSONObject object) {
        final Modifiers modifyingOptions = new Modifiers();
        if (ApiProvider.getInstance().isOpenDiningProvider()) {
            modifyingOptions.setOdId(object.optString("id"));
            modifyingOptions.setName(object.optString("name"));
            modifyingOptions.setDescription(object.optString("description"));
            JSONArray optionGroupsObjects = object.optJSONArray("option_groups");
            // Without option_groups the option group list is not set here, which is why the price
            // step below checks it for null before adding to it.
            if (optionGroupsObjects != null) {
                List<OptionGroup> optionGroups = new ArrayList<OptionGroup>();
                for (int i = 0; i < optionGroupsObjects.length(); i++) {
                    optionGroups.add(OptionGroupJSON.fromJSON(optionGroupsObjects.optJSONObject(i)));
                }
                modifyingOptions.setOptionGroup(optionGroups);
            }
            // Images are set only when the key holds a non-empty array; otherwise the images field
            // is left as a new Modifiers has it.
            if(!object.isNull("images")) {
                JSONArray arr = object.optJSONArray("images");
                if (arr != null && arr.length() > 0) {
                    List<String> options = new ArrayList<String>();
                    for (int i = 0; i < arr.length(); i++) {
                        options.add(arr.optString(i));
                    }
                    modifyingOptions.setImages(options);
                }
            }

            JSONArray arrPrice = object.optJSONArray("prices");
            // A single price is not turned into a group; only two or more prices become one option
            // group.
            if (arrPrice != null && arrPrice.length() > 0 && arrPrice.length() > 1) {
                List<OptionGroup> optionGroups;
                if (modifyingOptions.getOptionGroup() != null) {
                    optionGroups = modifyingOptions.getOptionGroup();
                } else {
                    optionGroups = new ArrayList<OptionGroup>();
                    modifyingOptions.setOptionGroup(optionGroups);
                }
                // Index 0 puts the price group ahead of the groups read from option_groups.
                optionGroups.add(0, OptionGroupJSON.fromPriceJSON(arrPrice));
            }
        } else {
            // A blank or missing imagepath is stored as null through JSONUtil.optString.
            modifyingOptions.setImagePath(JSONUtil.optString(object, "imagepath"));
            // A missing optiongroups array leaves an empty option group list.
            JSONArray optionGroupsObjects = object.optJSONArray("optiongroups");

            List<OptionGroup> optionGroups = new ArrayList<OptionGroup>();
            for (int j = 0; optionGroupsObjects != null && j < optionGroupsObjects.length(); j++) {
                optionGroups.add(OptionGroupJSON.fromJSON(optionGroupsObjects.optJSONObject(j)));
            }

            modifyingOptions.setOptionGroup(optionGroups);
        }
        return modifyingOptions;
    }
}
