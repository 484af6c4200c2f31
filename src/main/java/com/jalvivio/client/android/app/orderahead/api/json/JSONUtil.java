package com.jalvivio.client.android.app.orderahead.api.json;

import java.math.BigDecimal;
import java.sql.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Readers that accept a null object and turn blank strings into null or a fixed default, instead
 * of using the org.json defaults.
 */
public class JSONUtil {
    /**
     * Returns an object's string value for the given key, trimmed. Returns null instead of
     * the empty string that JSONObject.optString(String) gives for a missing key.
     *
     * @param obj
     *        JSON object whose value for the given key should be returned
     * @param key
     *        key whose value to return
     * @return value as a trimmed string, or null for a null object and for empty or blank values
     */
    public static String optString(JSONObject obj, String key) {
        if (obj == null) {
            return null;
        }
        // org.json optString returns "" for a missing key, so the blank check below also covers
        // missing keys. For example, "  12 " becomes "12".
        String v = obj.optString(key);
        if (v != null) {
            if (v.trim().length() == 0) {
                return null;
            }
            return v.trim();
        }
        return null;
    }
    /**
     * Returns an object's integer field value for the given key, parsed from its string form.
     *
     * @param obj
     *        JSON object whose value for the given key should be returned
     * @param key
     *        key whose value to return
     * @return value as an int, or 0 for a null object, a missing key, blank or unparseable values
     */
    public static int optInt(JSONObject obj, String key) {
        if (obj == null) {
            return 0;
        }
        String v = obj.optString(key);
        if (v != null) {
            if (v.trim().length() == 0) {
                return 0;
            }
            try {
                // A decimal string such as "4.5" fails Integer parsing and yields 0. A value
                // beyond int range also yields 0.
                return Integer.valueOf(v.trim()).intValue();
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    /**
     * Returns an object's integer field value for the given key, parsed from its string form.
     *
     * @param obj
     *        JSON object whose value for the given key should be returned
     * @param key
     *        key whose value to return
     * @return value as an Integer, or null for a null object, a missing key, blank or
     *         unparseable values
     */
    public static Integer optInteger(JSONObject obj, String key) {
        if (obj == null) {
            return null;
        }
        String v = obj.optString(key);
        if (v != null) {
            if (v.trim().length() == 0) {
                return null;
            }
            try {
                // A decimal string such as "4.5" or a value beyond int range yields null.
                return Integer.valueOf(v.trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Returns an object's long integer field value for the given key, parsed from its string
     * form. Values that are not whole numbers are parsed as a double and truncated.
     *
     * @param obj
     *        JSON object whose value for the given key should be returned
     * @param key
     *        key whose value to return
     * @return value as a Long; -1 for a missing key or blank value, null for a null object or
     *         an unparseable value
     */
    public static Long optLong(JSONObject obj, String key) {
        if (obj == null) {
            return null;
        }
        String v = obj.optString(key);
        long myLong = -1L;
        if (v != null) {
            if (v.trim().length() == 0) {
                // A missing key also arrives here as "", so the result is -1. It cannot be told
                // apart from a stored -1.
                return Long.valueOf(-1L);
            }
            try {
                return Long.valueOf(v.trim());
            } catch (NumberFormatException e) {
                // This is the fallback for decimal text. "4.9" gives 4 and "-4.9" gives -4,
                // because longValue truncates toward zero. Text that is not a number at all gives
                // null.
                Double myDouble = optDouble(obj, key);
                if (myDouble == null) {
                    return null;
                }
                return myDouble.longValue();
            }
        }
        return myLong;
    }

    /**
     * Returns an object's boolean field value for the given key.
     *
     * @param obj
     *        JSON object whose value for the given key should be returned
     * @param key
     *        key whose value to return
     * @return value as a Boolean, or null for a null object or a missing key
     */
    public static Boolean optBoolean(JSONObject obj, String key) {
        if (obj == null) {
            return null;
        }
        // opt returns null only when the key is absent. A JSON null, or any value other than a
        // boolean or the text "true"/"false", gives false rather than null.
        Object v = obj.opt(key);
        if (v == null) {
            return null;
        }
        return obj.optBoolean(key);
    }

    /**
     * Returns an object's decimal field value for the given key. Precision is kept by parsing
     * the string form of the value.
     *
     * @param obj
     *        JSON object whose value for the given key should be returned
     * @param key
     *        key whose value to return
     * @return value as a BigDecimal, or null for a null object, a missing key or a blank value
     * @throws NumberFormatException
     *         if the value cannot be parsed
     */
    public static BigDecimal optBigDecimal(JSONObject obj, String key) {
        if (obj == null) {
            return null;
        }
        String v = obj.optString(key);
        if (v != null) {
            if (v.trim().length() == 0) {
                return null;
            }
            try {
                // Parse failures reach the caller as NumberFormatException rather than giving
                // null.
                return new BigDecimal(v.trim());
            } catch (NumberFormatException e) {
                throw e;
            }
        }
        return null;
    }
    
    /**
     * Returns an object's string value for the given key as a SQL date.
     * 
     * @param obj
     *        JSON object whose value for the given key should be returned
     * @param key
     *        key whose value to return
     * @return value as a Date. Returns null for a null object, blank or unparseable values.
     */
    public static Date optDate(JSONObject obj, String key) {
        if (obj == null) {
            return null;
        }
        String v = obj.optString(key);
        if (v != null) {
            if (v.trim().length() == 0) {
                return null;
            }
            try {
                // Date.valueOf accepts only the yyyy-[m]m-[d]d form. A value carrying a time part
                // throws, and the method returns null.
                return Date.valueOf(v.trim());
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Returns an object's decimal field value for the given key, parsed from its string form.
     *
     * @param obj
     *        JSON object whose value for the given key should be returned
     * @param key
     *        key whose value to return
     * @return value as a Double, or null for a null object, a missing key, blank or
     *         unparseable values
     */
    public static Double optDouble(JSONObject obj, String key) {
        if (obj == null) {
            return null;
        }
        String v = obj.optString(key);
        if (v != null) {
            if (v.trim().length() == 0) {
                return null;
            }
            try {
                return Double.valueOf(v.trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }
    
    /**
     * Wraps the value in a JSONArray and puts that array into the JSON object under the
     * given key. Does nothing for a null value.
     * 
     * @param object
     *        data to put into
     * @param key
     *        key to associate value with
     * @param value
     *        value to put in
     * @throws JSONException
     */
    public static void putOptTyped(JSONObject object, String key, Object value) throws JSONException {
        if (value == null) {
            return;
        }
        // For example, value 5 under key "k" gives {"k":[5]}. Any existing entry under the key is
        // replaced.
        JSONArray wrapper = new JSONArray();
        wrapper.put(value);
        object.put(key, wrapper);
    }

}
