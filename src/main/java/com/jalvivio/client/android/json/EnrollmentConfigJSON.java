/*
 * Parses the enrollment configuration by turning each element of its fields array into a typed
 * field through EnrollmentConfigFieldJSON, keeping their order.
 */
package com.jalvivio.client.android.json;

import com.jalvivio.client.android.api.EnrollmentConfig;
import com.jalvivio.client.android.api.EnrollmentConfigField;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnrollmentConfigJSON {
	public static EnrollmentConfig fromJSON(JSONObject json)
			throws JSONException {
		if (json == null) {
			return null;
		}

		EnrollmentConfig enrollmentConfig = new EnrollmentConfig();

		JSONArray configurations=json.optJSONArray("fields");

		// Null input, a missing fields array and an empty one all return null instead of an empty
		// configuration; an element that is not an object throws JSONException.
		if(configurations!=null){
			if(configurations.length()==0){
				return null;
			}
			EnrollmentConfigField field[];
			List<EnrollmentConfigField> configs = new ArrayList<EnrollmentConfigField>();
			for (int i = 0; i < configurations.length(); i++) {
				configs.add(EnrollmentConfigFieldJSON.fromJSON(configurations.getJSONObject(i)));
			}
			field = configs.toArray(new EnrollmentConfigField[configs.size()]);
			enrollmentConfig.setConfig(field);
		}else{
			return null;
		}


		return enrollmentConfig;
	}
}
