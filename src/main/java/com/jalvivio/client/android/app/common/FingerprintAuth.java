package com.jalvivio.client.android.app.common;

/**
 * Implemented by screens that start the fingerprint dialog when fingerprint sign-in is turned on.
 */
public interface FingerprintAuth {
    void showFingerPrintAutheticate(String bottomSheetStatus);
}
