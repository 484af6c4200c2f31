/*
 * Reads one selectable value of an enrollment field into an EnrollmentConfigSelectionFieldValues
 * with three strings, code, label and key, each read through JSONUtil. A null object gives null.
 */
package com.jalvivio.client.android.json;

import com.jalvivio.client.android.api.EnrollmentConfigSelectionFieldValues;

import org.json.JSONException;
import org.json.JSONObject;

public class EnrollmentConfigSelectionFieldValuesJSON {

    public static EnrollmentConfigSelectionFieldValues fromJSON(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        EnrollmentConfigSelectionFieldValues result = new EnrollmentConfigSelectionFieldValues();
        result.setCode(JSONUtil.optString(json, "code"));
        result.setLabel(JSONUtil.optString(json, "label"));
        result.setKey(JSONUtil.optString(json, "key"));
        return result;
    }
}
