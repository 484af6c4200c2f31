/*
 * Static helpers for the order-ahead API layer: a connectivity check, and a step that pulls an
 * access token out of a JSON response and stores it in preferences.
 */
package com.jalvivio.client.android.app.orderahead.api.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jalvivio.client.android.app.BaseAndroidApp;
import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiBase;

import org.json.JSONObject;

public class Utils {

    public static String IS_MM_ACCESS_TOKEN_VALID = "";
    private static final Object lock = new Object();

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns false when the connectivity service is unavailable or no network is active. A
        // network that is still connecting already counts as available.
        if (cm != null) {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo != null)
                return networkInfo.isConnectedOrConnecting();
        }
        return false;
    }

    /**
     * Parses access token from MM api and saves into the preferences
     */
    public static void saveMMAccessToken(String result) {
        com.jalvivio.client.android.app.orderahead.helper.PreferencesManager preferences = new com.jalvivio.client.android.app.orderahead.helper.PreferencesManager(BaseAndroidApp.getAppContext());
        try {
            JSONObject resObj = new JSONObject(result);
            // optString gives an empty string when access_token is absent, so a well-formed
            // response without that field stores an empty value.
            String accessToken = resObj.optString("access_token");
            preferences.setStringValue(ApiBase.MM_ACCESS_TOKEN_VALUE, accessToken);
        } catch (Exception ex) {
            // a malformed response leaves the stored token unchanged
        }
    }
}
