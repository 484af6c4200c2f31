/*
 * Builds one enrollment form field from its JSON description, choosing a concrete field class by
 * the type value. Common keys are read into a base EnrollmentConfigField, which is then wrapped in
 * an entry, selection or multi-selection field that adds the type-specific limits; any other type
 * returns the base field unchanged.
 */
package com.jalvivio.client.android.json;

import com.jalvivio.client.android.api.EnrollmentConfigEntryField;
import com.jalvivio.client.android.api.EnrollmentConfigField;
import com.jalvivio.client.android.api.EnrollmentConfigMultiSelectionField;
import com.jalvivio.client.android.api.EnrollmentConfigSelectionField;
import com.jalvivio.client.android.api.EnrollmentConfigSelectionFieldValues;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnrollmentConfigFieldJSON {
	public static EnrollmentConfigField fromJSON(JSONObject json)
			throws JSONException {

		Long minLength=null,maxLength=null,minSelect=null,maxSelect=null;

		EnrollmentConfigField enrollmentConfigField = new EnrollmentConfigField();
		enrollmentConfigField.setField(JSONUtil.optString(json, "field"));
		enrollmentConfigField.setLabel(JSONUtil.optString(json, "label"));
		enrollmentConfigField.setRequired(JSONUtil.optBoolean(json, "required"));
		enrollmentConfigField.setType(JSONUtil.optString(json, "type"));
		// JSONUtil.optLong gives null for a missing, blank or non-numeric value, so these four
		// locals are null unless the JSON holds a usable number.
		minLength = JSONUtil.optLong(json, "minLength");
		maxLength = JSONUtil.optLong(json, "maxLength");
		minSelect = JSONUtil.optLong(json, "minSelect");
		maxSelect = JSONUtil.optLong(json, "maxSelect");

		// Requires a non-blank type, because a missing one comes back as null from
		// JSONUtil.optString and is dereferenced here; the entry match is case-sensitive while the
		// selection matches below ignore case.
		if (enrollmentConfigField.getType().equals("entry")) {
			EnrollmentConfigEntryField enrollmentConfigEntryField = new EnrollmentConfigEntryField(
					enrollmentConfigField);
			enrollmentConfigEntryField.setPattern(JSONUtil.optString(json,
					"pattern"));
			// A length of 0 is treated like an absent one and leaves the field's own default; for
			// minLength "5" the setter receives 5.
			if (minLength != null && minLength != 0) {
				enrollmentConfigEntryField.setMinLength(JSONUtil.optLong(json,
						"minLength"));
			}
			if (maxLength != null && maxLength != 0) {
				enrollmentConfigEntryField.setMaxLength(JSONUtil.optLong(json,
						"maxLength"));
			}
			enrollmentConfigField = enrollmentConfigEntryField;
		} else if ((enrollmentConfigField.getType()).equalsIgnoreCase("selection") || (enrollmentConfigField.getType()).equalsIgnoreCase("multi-selection")) {
			EnrollmentConfigSelectionField enrollmentConfigSelectionField = new EnrollmentConfigSelectionField(
					enrollmentConfigField);
			EnrollmentConfigSelectionFieldValues enrollmentConfigSelectionFieldValues[];
			JSONArray values = json.optJSONArray("values");
			// Options are kept in JSON order; a missing or empty values array stores null rather
			// than an empty array.
			if (!(values == null || values.length() == 0)) {
				List<EnrollmentConfigSelectionFieldValues> configs = new ArrayList<EnrollmentConfigSelectionFieldValues>();
				for (int i = 0; i < values.length(); i++) {
					configs.add(EnrollmentConfigSelectionFieldValuesJSON
							.fromJSON(values.getJSONObject(i)));
				}
				enrollmentConfigSelectionFieldValues = configs
						.toArray(new EnrollmentConfigSelectionFieldValues[configs
								.size()]);
			} else {
				enrollmentConfigSelectionFieldValues = null;
			}
			enrollmentConfigSelectionField
					.setValues(enrollmentConfigSelectionFieldValues);
			// The multi-selection field is built from the finished selection field, so the values
			// must be set above before this wrap; zero select limits are skipped just like zero
			// lengths.
			if(enrollmentConfigField.getType().equalsIgnoreCase("multi-selection")){
				EnrollmentConfigMultiSelectionField enrollmentConfigMultiSelectionField=new EnrollmentConfigMultiSelectionField(enrollmentConfigSelectionField);
				if(maxSelect!=null && maxSelect!=0){
				enrollmentConfigMultiSelectionField.setMaxSelect(JSONUtil.optLong(json,
						"maxSelect"));
				}
				if(minSelect!=null && minSelect!=0){
				enrollmentConfigMultiSelectionField.setMinSelect(JSONUtil.optLong(json,
						"minSelect"));
				}
				enrollmentConfigField=enrollmentConfigMultiSelectionField;
			}else{
				enrollmentConfigField = enrollmentConfigSelectionField;
			}
		}

		return enrollmentConfigField;
	}
}
