/*
 * Forwards a failed Google API client connection to access$4900 on the activity. The success
 * callback in SignUpWithFacebookActivityDesign1$13 makes the same call, so both outcomes continue
 * along one path.
 */
package com.jalvivio.client.android.app.activity;

import android.support.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

final class SignUpWithFacebookActivityDesign1$11 implements GoogleApiClient.OnConnectionFailedListener {
    final SignUpWithFacebookActivityDesign1 activity;

    SignUpWithFacebookActivityDesign1$11(SignUpWithFacebookActivityDesign1 signupwithfacebookactivitydesign1) {
        activity = signupwithfacebookactivitydesign1;
    }

    @Override
    public final void onConnectionFailed(@NonNull ConnectionResult connectionresult) {
        SignUpWithFacebookActivityDesign1.access$4900(activity);
    }
}
