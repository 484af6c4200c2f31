/*
 * Builds a Questions object from JSON: its code, title, question type and two flags, then each
 * entry of "items" converted by ChoiceItemsJSON.fromJSON in array order. A null object gives null.
 */
package com.jalvivio.client.android.json;

import com.jalvivio.client.android.api.ChoiceItems;
import com.jalvivio.client.android.api.Questions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionsJSON {

    public static Questions fromJSON(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        Questions result = new Questions();
        result.setCode(json.optLong("code"));
        result.setTitle(JSONUtil.optString(json, "title"));
        result.setQuestionType(JSONUtil.optString(json, "questionType"));
        // optBoolean gives false when the key is absent, so a question without "required" or
        // "notApplicableAllowed" is set to false for that flag.
        result.setRequired(json.optBoolean("required"));
        result.setNotApplicableAllowed(json.optBoolean("notApplicableAllowed"));
        JSONArray items = json.optJSONArray("items");
        // When "items" is absent, setItems is never called. An empty array instead sets an empty
        // list.
        if (items != null) {
            List<ChoiceItems> list = new ArrayList<ChoiceItems>();
            for (int i = 0; i < items.length(); i++) {
                list.add(ChoiceItemsJSON.fromJSON(items.getJSONObject(i)));
            }
            result.setItems(list);
        }
        return result;
    }
}
