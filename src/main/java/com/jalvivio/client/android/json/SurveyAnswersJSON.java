/*
 * Converts a list of survey answers into a JSON array with one object per answer, in list order.
 */
package com.jalvivio.client.android.json;

import com.jalvivio.client.android.api.SelectedItem;
import com.jalvivio.client.android.api.SurveyAnswers;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SurveyAnswersJSON {
	
	private static JSONObject toJSONObject(SurveyAnswers surveyAnswers) throws JSONException {
		
		JSONObject jsonObject = new JSONObject();
		
		jsonObject.put("questionCode", surveyAnswers.getQuestionCode());
		// Optional parts are written only when they carry data: text when non-null, selectedItems
		// when the list has entries, and isNotApplicable only when true, so a false flag is left
		// out.
		if(surveyAnswers.getText() != null)
			jsonObject.put("text", surveyAnswers.getText());
		
		if(surveyAnswers.getSelectedItems() != null && surveyAnswers.getSelectedItems().size() > 0){
			JSONArray selectedItems = new JSONArray();
			for (int i = 0; i < surveyAnswers.getSelectedItems().size(); i++) {
				 SelectedItem item = surveyAnswers.getSelectedItems().get(i);
				 JSONObject jsnObj =  new JSONObject();
				 // Each selected item becomes an object with its code and value.
				 jsnObj.put("code", item.getCode());
				 jsnObj.put("value", item.getValue());
				 selectedItems.put(jsnObj);
			}
			jsonObject.put("selectedItems", selectedItems);
		}
		
		if(surveyAnswers.isNotApplicable())
			jsonObject.put("isNotApplicable", surveyAnswers.isNotApplicable());

		return jsonObject;
	}

	public static JSONArray toJSON(List<SurveyAnswers> surveyAnswers) throws JSONException, Exception {
		
		JSONArray jsonItems = new JSONArray();
		
		for (int i = 0; i < surveyAnswers.size(); i++) {
			jsonItems.put(toJSONObject(surveyAnswers.get(i)));
			
		}
		
		return jsonItems;

	}
}
