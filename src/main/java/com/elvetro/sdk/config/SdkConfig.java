/*
 * Keeps one process-wide configuration: init builds it from a Context, reading the environment
 * name and both endpoints from string resources, and getInstance hands it out, returning null
 * until init runs.
 */
package com.elvetro.sdk.config;

import android.content.Context;
import android.provider.Settings;

import com.elvetro.sdk.R;
import com.elvetro.sdk.credentialprovider.ElvetroBasicCredentialProvider;

import java.util.Locale;

/**
 * Holds what every request needs: the application context, the credential provider and the
 * environment with its endpoints.
 */
public final class SdkConfig {
    private static SdkConfig instance;

    private final Context context;
    private final ElvetroBasicCredentialProvider credentialProvider;
    private final CSEnvironment environment;

    private SdkConfig(Context context, ElvetroBasicCredentialProvider credentialProvider) {
        // The application context is kept, so an activity passed in isn't held for the life of the
        // process.
        this.context = context.getApplicationContext();
        this.credentialProvider = credentialProvider;
        // valueOf needs the resource to name a constant exactly, such as STAGING; any other text
        // throws IllegalArgumentException.
        this.environment = CSEnvironment.valueOf(this.context.getString(R.string.elvetro_environment));
        // The endpoints are written onto the shared enum constant, so every holder of that
        // constant sees them.
        environment.platformApiEndpoint = this.context.getString(R.string.elvetro_platform_api_endpoint);
        environment.dashboardApiEndpoint = this.context.getString(R.string.elvetro_dashboard_api_endpoint);
    }

    public static void init(Context context, ElvetroBasicCredentialProvider credentialProvider) {
        // A later call replaces the instance for every later getInstance caller.
        instance = new SdkConfig(context, credentialProvider);
    }

    public static SdkConfig getInstance() {
        return instance;
    }

    public ElvetroBasicCredentialProvider getCredentialProvider() {
        return credentialProvider;
    }

    public CSEnvironment getEnvironment() {
        return environment;
    }

    public CSEnvironment getEnvironmentConfig() {
        return environment;
    }

    /** No custom agent is set; callers send "-" then. */
    public String getUserAgent() {
        return null;
    }

    public String getDeviceId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getPackageName() {
        return context.getPackageName();
    }

    public Context getContext() {
        return context;
    }

    public String getConfigKey() {
        // PRODUCTION gives production, and STAGING gives staging.
        return environment.name().toLowerCase(Locale.ROOT);
    }
}
