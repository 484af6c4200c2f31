/*
 * Turns a billing scheme's "fields" array into a list of Fields, one per element and in array
 * order, each with the name, label, type, mandatory flag and length limits the scheme asks for.
 */
package com.jalvivio.client.android.app.orderahead.api.json;

import com.jalvivio.client.android.app.orderahead.api.model.Fields;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The input fields a billing scheme asks for: {fields:[{name, label, type, mandatory, minlength,
 * maxlength}]}.
 */
public class FieldsJSON {

    /**
     * A scheme without a "fields" array gives an empty list, never null, because the null check
     * sits in the loop condition.
     */
    public static List<Fields> fromJSON(JSONObject scheme) {
        List<Fields> list = new ArrayList<>();
        JSONArray array = scheme.optJSONArray("fields");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            Fields fields = new Fields();
            fields.setName(json.optString("name"));
            fields.setLabel(json.optString("label"));
            fields.setType(json.optString("type"));
            fields.setMandatory(json.optBoolean("mandatory"));
            // A missing minlength or maxlength reads as 0 through optLong.
            fields.setMinLength(json.optLong("minlength"));
            fields.setMaxLength(json.optLong("maxlength"));
            list.add(fields);
        }
        return list;
    }
}
