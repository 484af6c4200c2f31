package com.jalvivio.client.android.app;

import com.google.firebase.FirebaseApp;

import org.robolectric.Shadows;

public class TestBaseAndroidApp extends BaseAndroidApp {
    @Override
    public void onCreate() {
        // Robolectric makes a new Application per test in one JVM; Firebase's default app would already exist.
        FirebaseApp.clearInstancesForTest();
        // No advertising id service here: the Facebook SDK would wait for its binder forever on a pool thread.
        Shadows.shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        super.onCreate();
    }
}
