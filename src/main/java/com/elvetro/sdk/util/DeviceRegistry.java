package com.elvetro.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Holds the device's push (FCM) token. The user session calls it the registration id, the
 * monitoring session the push token: one value under both names. updateToken also saves it under
 * prefs "registration_id", which the user session reads when it starts.
 */
public final class DeviceRegistry {
    private static final String PREFS_REGISTRATION_ID = "registration_id";
    private static SharedPreferences preferences;
    private static Context context;
    private static String token;

    private DeviceRegistry() {
    }

    public static void setPreferences(SharedPreferences prefs) {
        preferences = prefs;
    }

    public static void setContext(Context appContext) {
        context = appContext;
    }

    public static String getRegistrationId() {
        return token;
    }

    public static void setRegistrationId(String registrationId) {
        token = registrationId;
    }

    public static String getPushToken() {
        return token;
    }

    public static void setPushToken(String pushToken) {
        token = pushToken;
    }

    public static void updateToken(String newToken) {
        token = newToken;
        if (preferences == null && context != null) {
            preferences = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        }
        if (preferences != null) {
            preferences.edit().putString(PREFS_REGISTRATION_ID, newToken).apply();
        }
    }
}
