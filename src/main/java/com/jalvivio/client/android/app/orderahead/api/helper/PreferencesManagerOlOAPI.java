/*
 * Typed wrapper over the app's default SharedPreferences. Each getter substitutes a fixed default
 * when the key is missing, and each setter writes one key and commits synchronously. Lists are
 * stored as a single comma-joined string, so setListValue and getListValue must be used as a pair
 * on the same key.
 */
package com.jalvivio.client.android.app.orderahead.api.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class PreferencesManagerOlOAPI {
    private SharedPreferences preferences;
    private String preferenceName = "OrderAhead";

    public PreferencesManagerOlOAPI(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Wipes every key in the default preferences file, including keys written by other code that
     * shares that file, and returns commit's success flag.
     */
    public boolean clear() {
        return preferences.edit().clear().commit();
    }

    public Boolean getBooleanValue(String key) {
        return preferences.getBoolean(key, false);
    }

    public float getFloatValue(String key) {
        // A missing key yields 12, not 0 as in the other numeric getters.
        return preferences.getFloat(key, 12);
    }

    public int getIntValue(String key) {
        return preferences.getInt(key, 0);
    }

    public ArrayList<String> getListValue(String key) {
        ArrayList<String> array = new ArrayList<String>();
        String joined = preferences.getString(key, "");

        // An absent key gives an empty string, which splits into an empty list. An element that
        // itself contained a comma comes back as several elements: ["a,b","c"] is stored as
        // "a,b,c" and read back as three items.
        String[] items = TextUtils.split(joined, ",");
        array.addAll(Arrays.asList(items));

        return array;
    }

    public long getLongValue(String key) {
        return preferences.getLong(key, 0);
    }

    public String getStringValue(String key) {
        return preferences.getString(key, "");
    }

    public void remove(String key) {
        preferences.edit().remove(key).commit();
    }

    public void setBooleanValue(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }

    public void setFloatValue(String key, float value) {
        preferences.edit().putFloat(key, value).commit();
    }

    public void setIntValue(String key, int value) {
        preferences.edit().putInt(key, value).commit();
    }

    public void setListValue(String key, ArrayList<String> value) {
        String joined = TextUtils.join(",", value);
        preferences.edit().putString(key, joined).commit();
    }

    public void setLongValue(String key, long value) {
        preferences.edit().putLong(key, value).commit();
    }

    public void setStringValue(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }
}
