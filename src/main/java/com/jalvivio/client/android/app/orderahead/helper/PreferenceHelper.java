package com.jalvivio.client.android.app.orderahead.helper;

/**
 * Holder a screen keeps for its preference access; the ordering screens read and write through
 * PreferencesManager.
 */
public class PreferenceHelper {
}
