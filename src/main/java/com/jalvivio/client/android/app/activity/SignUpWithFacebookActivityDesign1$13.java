/*
 * Listens to the activity's Google API client. A successful connection hands control to
 * access$4900, and a suspended connection calls connect again on the same client.
 */
package com.jalvivio.client.android.app.activity;

import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;

final class SignUpWithFacebookActivityDesign1$13 implements GoogleApiClient.ConnectionCallbacks {
    final SignUpWithFacebookActivityDesign1 activity;

    SignUpWithFacebookActivityDesign1$13(SignUpWithFacebookActivityDesign1 signupwithfacebookactivitydesign1) {
        activity = signupwithfacebookactivitydesign1;
    }

    @Override
    public final void onConnected(Bundle bundle) {
        SignUpWithFacebookActivityDesign1.access$4900(activity);
    }

    @Override
    public final void onConnectionSuspended(int i) {
        activity.googleApiClient.connect();
    }
}
