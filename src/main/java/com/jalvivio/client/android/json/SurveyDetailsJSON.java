/*
 * Builds SurveyDetails from JSON: a numeric code, title, description, start and expiry date-times,
 * then each entry of "questions" converted by QuestionsJSON.fromJSON in array order. A null object
 * gives null.
 */
package com.jalvivio.client.android.json;

import com.jalvivio.client.android.api.Questions;
import com.jalvivio.client.android.api.SurveyDetails;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SurveyDetailsJSON {

    public static SurveyDetails fromJSON(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        SurveyDetails result = new SurveyDetails();
        result.setCode(json.optLong("code"));
        result.setTitle(JSONUtil.optString(json, "title"));
        result.setDescription(JSONUtil.optString(json, "description"));
        // Both date-times are kept as the strings received; none is parsed here.
        result.setStartDateTime(JSONUtil.optString(json, "startDateTime"));
        result.setExpirationDateTime(JSONUtil.optString(json, "expirationDateTime"));
        JSONArray questions = json.optJSONArray("questions");
        // When "questions" is absent, setQuestions is skipped. An entry that is not an object
        // throws JSONException and ends the read.
        if (questions != null) {
            List<Questions> list = new ArrayList<Questions>();
            for (int i = 0; i < questions.length(); i++) {
                list.add(QuestionsJSON.fromJSON(questions.getJSONObject(i)));
            }
            result.setQuestions(list);
        }
        return result;
    }
}
