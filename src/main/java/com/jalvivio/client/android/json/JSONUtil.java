package com.jalvivio.client.android.json;

import java.math.BigDecimal;
import java.sql.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility class for parsing JSON data into specific fields
 */
public class JSONUtil {
	
	/**
	 * Get the JSON String and convert it to BigDecimal
	 * @param json
	 * @param field
	 * @throws NumberFormatException
	 */
	public static BigDecimal optBigDecimal(JSONObject json, String field) {
		if (json == null) {
			return null;
		}
		// For a missing key, org.json's optString returns "", which becomes null below.
		String value = json.optString(field);
		if (value != null) {
			if (value.trim().length() == 0) {
				return null;
			} else {
				try {
					// Unlike the other numeric helpers, unparseable text is rethrown rather than
					// turned into null. For example, " 1.50 " gives 1.50 with scale 2.
					return new BigDecimal(value.trim());
				} catch (NumberFormatException e) {
					throw e;
				}
			}
		} else {
			return null;
		}
	}
	
	/**
	 * Get the JSON String and convert it to Boolean value
	 * @param json
	 * @param field
	 */	
	public static Boolean optBoolean(JSONObject json, String field) {
		if (json == null) {
			return null;
		}
		// An absent key gives null. Otherwise optBoolean is true only for a boolean true or the
		// text "true" in any case, so "yes" gives false.
		if (json.opt(field) == null) {
			return null;
		}
		return json.optBoolean(field);
	}
	
	/**
	 * Get the JSON String and convert it to Date value
	 * @param json
	 * @param field
	 */	
	public static java.sql.Date optDate(JSONObject json, String field) {
		if (json == null) {
			return null;
		}
		String value = json.optString(field);
		if (value != null) {
			if (value.trim().length() == 0) {
				return null;
			} else {
				try {
					// Only text in yyyy-mm-dd form is accepted.
					return java.sql.Date.valueOf(value.trim());
				} catch (IllegalArgumentException e) {
					return null;
				}
			}
		} else {
			return null;
		}
	}
	
	/**
	 * Get the JSON String and convert it to Double value
	 * @param json
	 * @param field
	 */
	public static Double optDouble(JSONObject json, String field) {
		if (json == null) {
			return null;
		}
		String value = json.optString(field);
		if (value != null) {
			if (value.trim().length() == 0) {
				return null;
			} else {
				try {
					// Accepts any Double.valueOf text: "1e3" gives 1000.0 and "NaN" gives NaN.
					return Double.valueOf(value.trim());
				} catch (NumberFormatException e) {
					return null;
				}
			}
		} else {
			return null;
		}
	}
	
	/**
	 * Get the JSON String and convert it to Integer value
	 * @param json
	 * @param field
	 */		
	public static Integer optInteger(JSONObject json, String field) {
		if (json == null) {
			return null;
		}
		String value = json.optString(field);
		if (value != null) {
			if (value.trim().length() == 0) {
				return null;
			} else {
				try {
					// Decimals or values outside the int range, such as "3.0" or "3000000000",
					// give null.
					return Integer.valueOf(value.trim());
				} catch (NumberFormatException e) {
					return null;
				}
			}
		} else {
			return null;
		}
	}
	
	/**
	 * Get the JSON String and convert it to Long value
	 * @param json
	 * @param field
	 */	
	public static Long optLong(JSONObject json, String field) {
		if (json == null) {
			return null;
		}
		String value = json.optString(field);
		if (value != null) {
			if (value.trim().length() == 0) {
				return null;
			} else {
				try {
					// "12.5" gives null, not 12.
					return Long.valueOf(value.trim());
				} catch (NumberFormatException e) {
					return null;
				}
			}
		} else {
			return null;
		}
	}
	
	/**
	 * Get the JSON String 
	 * @param json
	 * @param field
	 */	
	public static String optString(JSONObject json, String field) {
		if (json == null) {
			return null;
		}
		// The result is trimmed, and whitespace-only text gives null. A JSON null comes back from
		// org.json as the text "null" and is returned as is.
		String value = json.optString(field);
		if (value != null) {
			if (value.trim().length() == 0) {
				return null;
			} else {
				return value.trim();
			}
		} else {
			return null;
		}
	}
	
	/**
	 * Puts the given value, wrapped in a JSONArray, into the given JSONObject,
	 * if the value is not null. If the value is null, the given JSONObject is
	 * unmodified.
	 * 
	 * @param obj the JSONObject in which to add a name/value pair
	 * @param name the name of the pair
	 * @param value the value of the pair
	 * @throws JSONException if the key is a null reference
	 */
	public static void putOptTyped(JSONObject obj, String name, Object value) throws JSONException {

		if (value != null) {

			JSONArray valueArray = new JSONArray();
			// A value of 5 is stored as "name":[5]. Any existing value under that name is
			// replaced.
			valueArray.put(value);

			obj.put(name, valueArray);
		}
	}
	
}
