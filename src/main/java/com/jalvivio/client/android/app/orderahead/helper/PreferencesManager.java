/*
 * Wraps the app's default SharedPreferences with typed getters and setters keyed by string, and
 * commits each write synchronously. Missing keys return fixed defaults: "" for strings, 0 for ints
 * and longs, false for booleans and 12.0f for floats. String lists are stored as one comma-joined
 * string, and ODAddress lists as a Gson JSON array under a single key.
 */
package com.jalvivio.client.android.app.orderahead.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvivio.client.android.app.orderahead.api.model.ODAddress;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PreferencesManager {

    private SharedPreferences preferences;
    private String preferencesName = "OrderAhead";

    public PreferencesManager(Context context) {
        // Uses the context's default preferences file, so every instance reads and writes the same
        // store.
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void setStringValue(String key, String value) {
        // commit writes on the calling thread before returning; its boolean result is not used by
        // these setters.
        preferences.edit().putString(key, value).commit();
    }

    public String getStringValue(String key) {
        return preferences.getString(key, "");
    }

    public void setIntValue(String key, int value) {
        preferences.edit().putInt(key, value).commit();
    }

    public int getIntValue(String key) {
        return preferences.getInt(key, 0);
    }

    public void setFloatValue(String key, float value) {
        preferences.edit().putFloat(key, value).commit();
    }

    public float getFloatValue(String key) {
        return preferences.getFloat(key, 12.0f);
    }

    public void setBooleanValue(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }

    public Boolean getBooleanValue(String key) {
        return preferences.getBoolean(key, false);
    }

    public void setLongValue(String key, long value) {
        preferences.edit().putLong(key, value).commit();
    }

    public long getLongValue(String key) {
        return preferences.getLong(key, 0L);
    }

    /**
     * Stores the list as a single comma separated string
     */
    public void setListValue(String key, ArrayList<String> value) {
        // A value that contains a comma reads back as several entries; for example ["a,b","c"] is
        // stored as "a,b,c" and getListValue returns three items.
        preferences.edit().putString(key, TextUtils.join(",", value)).commit();
    }

    /**
     * Stores the Open Dining addresses as one JSON array.
     */
    public void setListValue(String key, List<ODAddress> value) {
        preferences.edit().putString(key, new Gson().toJson(value)).commit();
    }

    /**
     * The Open Dining addresses stored under key; an empty list when none are.
     */
    public List<ODAddress> getListValueOD(String key) {
        String json = preferences.getString(key, "");
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        }
        // The TypeToken carries the full List<ODAddress> type, which erasure would otherwise lose,
        // so Gson builds ODAddress elements instead of maps.
        return new Gson().fromJson(json, new TypeToken<List<ODAddress>>() { }.getType());
    }

    public ArrayList<String> getListValue(String key) {
        ArrayList<String> stringValues = new ArrayList<>();
        String values = preferences.getString(key, "");
        // An unset key gives "", which TextUtils.split turns into an empty array, so the result is
        // an empty list.
        stringValues.addAll(Arrays.asList(TextUtils.split(values, ",")));
        return stringValues;
    }

    public void remove(String key) {
        preferences.edit().remove(key).commit();
    }

    /**
     * Clear all the saved preferences
     *
     * @return true if success or else false
     */
    public boolean clear() {
        // Removes every key in the shared store, including the "MobileNumber" that
        // PhoneNumberActivity reads.
        return preferences.edit().clear().commit();
    }
}
