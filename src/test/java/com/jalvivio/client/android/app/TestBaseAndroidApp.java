package com.jalvivio.client.android.app;

import com.google.firebase.FirebaseApp;

public class TestBaseAndroidApp extends BaseAndroidApp {
    @Override
    public void onCreate() {
        // Robolectric makes a new Application per test in one JVM; Firebase's default app would already exist.
        FirebaseApp.clearInstancesForTest();
        super.onCreate();
    }
}
