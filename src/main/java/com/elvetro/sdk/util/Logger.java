package com.elvetro.sdk.util;

import android.util.Log;

/**
 * The SDK's log: android.util.Log behind a switch the web bridge turns on and off.
 */
public final class Logger {
    private static final String TAG = "ElvetroSDK";
    private static boolean enabled = false;

    private Logger() {
    }

    public static void init() {
        enabled = false;
    }

    public static void enableLogging() {
        enabled = true;
    }

    public static void disableLogging() {
        enabled = false;
    }

    public static void log(String message) {
        if (enabled) {
            Log.d(TAG, message);
        }
    }
}
