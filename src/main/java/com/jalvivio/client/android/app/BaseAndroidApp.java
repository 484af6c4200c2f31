/*
 * The application class: it sets up process-wide services once in onCreate, namely Popdeem,
 * third-party SSO client keys, the Facebook SDK and event logging, Firebase, and the optional
 * Elvetro session, each behind a boolean resource where one is checked. It exposes the application
 * Context through the static getAppContext, and sets a static isDebugBuild flag from the app's
 * signing signature. getAppContext returns null until onCreate reaches its assignment, so code
 * that runs before that point, including the Popdeem setup, cannot use it.
 */
package com.jalvivio.client.android.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.elvetro.sdk.CSUserSession;
import com.elvetro.sdk.credentialprovider.TokenElvetroCredentialProvider;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.jalvivio.client.android.app.common.MultiThirdPartApiDataHandler;
import com.jalvivio.client.android.app.common.MultiThirdPartySSOModel;
import com.jalvivio.client.android.app.util.AppUtil;
import com.popdeem.sdk.core.PopdeemSDK;
import com.popdeem.sdk.uikit.activity.PDUIHomeFlowActivity;

import org.altbeacon.beacon.BeaconManager;

import java.util.List;

public class BaseAndroidApp extends MultiDexApplication {
    /**
     * Set once in onCreate and never cleared; null before that assignment runs.
     */
    private static Context appContext;
    /**
     * Public and mutable; set to true only by the signature check in onCreate.
     */
    public  static boolean isDebugBuild = false;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs the secondary dex files before onCreate, so classes stored outside the main dex
        // can be loaded during startup.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Popdeem setup runs only when the popdeem_enable resource is true.
        if(getResources().getBoolean(R.bool.popdeem_enable)) {
            PopdeemSDK.initializeSDK(this);
            PopdeemSDK.enableSocialMultiLogin(PDUIHomeFlowActivity.class, 3);
        }
        appContext = this;
        // The configured third-party SSO entries, each signing in with the app's SSO client keys.
        List<MultiThirdPartySSOModel> ssoModels = AppUtil.getTriedPartyServicesList(this);
        // Every configured SSO model gets the same client id and secret before the list is handed
        // to the shared handler, so its users see the credentials already set.
        for (MultiThirdPartySSOModel ssoModel : ssoModels) {
            ssoModel.setClient(getString(R.string.third_party_sso_client_id), getString(R.string.third_party_sso_client_secret));
        }
        MultiThirdPartApiDataHandler.GetInstance().setMultiThirdPartySSOModels(ssoModels);
        // The SDK is initialized before activateApp and the auto-logging setting below use it.
        FacebookSdk.sdkInitialize(getApplicationContext());

        boolean isFbEnabled = getResources().getBoolean(R.bool.isFacebookSignInEnabled);
        // Auto-logging of app events follows the isFacebookSignInEnabled resource, in both
        // directions.
        if (isFbEnabled) {
            AppEventsLogger.activateApp(this);
            FacebookSdk.setAutoLogAppEventsEnabled(true);
        } else {
            FacebookSdk.setAutoLogAppEventsEnabled(false);
        }

        // Firebase is started by hand with the package name as application id and the
        // google_app_id string as sender id.
        FirebaseOptions options = new FirebaseOptions.Builder()
                .setApplicationId(getPackageName())
                .setGcmSenderId(getApplicationContext().getString(R.string.google_app_id))
                .build();
        // Uses appContext, so it must come after that field is assigned above.
        FirebaseApp.initializeApp(appContext, options);

        if (getResources().getBoolean(R.bool.olo_elvetro_feature_enabled)) {
            // Manifest checking is turned off before the Elvetro session, which is built on the
            // beacon library, is started.
            BeaconManager.setsManifestCheckingDisabled(true);

            // Initialize Elvetro with the usage token
            CSUserSession.init(BaseAndroidApp.this, new TokenElvetroCredentialProvider(getString(R.string.olo_elvetro_usage_token)));
        }
        // Mark the build as debug when it is signed with the known debug signature
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(),
                    PackageManager.GET_SIGNATURES);
            // Any one matching signature sets the flag. Nothing here sets it back to false, and it
            // stays false when no signature matches or the host reports none (Robolectric).
            for (int i=0;info.signatures != null && i<info.signatures.length;i++) {
                    // Compares each signature's hashCode with a fixed constant; a match marks the
                    // build as debug.
                    if(info.signatures[i].hashCode() == 16176627) {
                        BaseAndroidApp.isDebugBuild = true;
                    }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Package info unavailable; the debug flag stays unchanged
        }
    }

    @Override
    public void onTerminate() {
        // Only calls super. Android does not call this on production devices, so cleanup must not
        // be placed here.
        super.onTerminate();
    }
}
