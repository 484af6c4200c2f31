package com.popdeem.sdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.popdeem.sdk.uikit.activity.PDUIHomeFlowActivity;

/**
 * Stand-in for the Popdeem social-rewards SDK (not served by any registry; an outside rewards
 * service). It keeps the user token the app hands it and opens a plain home-flow screen; no
 * rewards service is reached.
 */
public final class PopdeemSDK {
    private static String thirdPartyToken;

    private PopdeemSDK() {
    }

    /** Nothing to set up: no rewards service is reached. */
    public static void initializeSDK(Application app) {
    }

    /** Social sign-in runs inside the rewards service, which is not reached here. */
    public static void enableSocialMultiLogin(Class<?> callbackActivity, int numberOfSocialNetworks) {
    }

    public static void setThirdPartyToken(String token) {
        thirdPartyToken = token;
    }

    public static String getThirdPartyToken() {
        return thirdPartyToken;
    }

    /** Referral links come from the rewards service, which is not reached here: nothing to take. */
    public static void processReferral(Activity activity, Intent intent) {
    }

    public static void showHomeFlow(Context context) {
        Intent intent = new Intent(context, PDUIHomeFlowActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void logout(Context context) {
        thirdPartyToken = null;
    }
}
